/*
 * Builds one text dump of what the SDK has loaded (init modules, plugins, pay and ad instances
 * from the factories, then the pay codes and each ad point) and shows it in a single Alert.
 */
package rentebex.handler;

import rentebex.config.PointConfig;
import rentebex.dialog.Alert;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.factorys.PluginFactory;
import rentebex.factorys.PublicizesFactory;

/**
 * 调试工具：列出已加载的模块、计费点与广告位
 */
public class DebugHandler {
    public static void showDebugTools() {
        StringBuilder sb = new StringBuilder();
        sb.append("初始化模块：").append(ApplicationInitFactory.getInstanceArrayList()).append("\n");
        sb.append("插件：").append(PluginFactory.getInstanceArrayList()).append("\n");
        sb.append("支付：").append(PayFactory.getInstanceArrayList()).append("\n");
        sb.append("广告：").append(PublicizesFactory.getInstanceArrayList()).append("\n");
        // PayHandler.getInstance() stays null until PayHandler.initAppliction has run, so the pay
        // code line is left out before that.
        if (PayHandler.getInstance() != null) {
            sb.append("计费点：").append(PayHandler.getInstance().payCodes.getPayCodeArrayList()).append("\n");
        }
        if (PublicizesHandler.getInstance() != null) {
            for (PointConfig point : PublicizesHandler.getInstance().plans.points.values()) {
                sb.append(point).append("\n");
            }
        }
        Alert.show("调试工具", sb.toString());
    }
}
