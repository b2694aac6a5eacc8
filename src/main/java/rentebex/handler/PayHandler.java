/*
 * Holds one PayHandler that links the pay configuration to the pay modules. initAppliction
 * prepares PayFactory and creates the instance. Its constructor loads the pay code table and the
 * platform table, then registers each platform's init class. init() later starts the SDK
 * platforms. pay() passes each purchase through the anti-addiction check before handing it to the
 * default pay module.
 */
package rentebex.handler;

import rentebex.anti.AddictionUtils;
import rentebex.config.PayCodeConfig;
import rentebex.config.PayConfig;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.modules.BasePay;
import rentebex.utils.ZLog;

public class PayHandler {
    private static PayHandler mPayHandler;

    /**
     * Null until initAppliction() has run.
     */
    public static PayHandler getInstance() {
        return mPayHandler;
    }

    public static void initAppliction() {
        PayFactory.init();
        // Repeated calls keep the first instance, so the config files are read only once.
        if (mPayHandler == null) {
            mPayHandler = new PayHandler();
        }
    }

    //计费代码配置
    public PayCodeConfig payCodes;
    //支付平台配置表
    public PayConfig config;

    public PayHandler() {
        payCodes = new PayCodeConfig();
        config = new PayConfig("kengpayv2.config");
        String[] names = config.getInitPayformName();
        // payCodes and config are already set here, so a missing platform list only skips init
        // class registration.
        if (names == null) {
            ZLog.warring("读取支付映射配置表失败，配置表为空");
            return;
        }
        for (String name : names) {
            String claName = config.getInitClassName(name);
            if (claName != null) ApplicationInitFactory.initApplictionInitClass(claName);
        }
    }

    public void init() {
        PayFactory.initPay(config.getSDKPlatformNames());
    }

    /**
     * 支付：防沉迷购买检查，默认支付，记录消费
     */
    public void pay(int code) {
        ZLog.log("发起支付：" + code);
        if (!AddictionUtils.cheakCanBuy(code)) {
            KengSDKEvents._getPayListener().onPostPay(false, code);
            return;
        }
        BasePay pay = PayFactory.getDefaultPay();
        if (pay == null) {
            ZLog.error("没有可用的支付，请检查支付配置");
            KengSDKEvents._getPayListener().onPostPay(false, code);
            return;
        }
        // buyPropById runs as soon as the module's pay() returns, before any onPostPay result
        // arrives.
        pay.pay(code);
        AddictionUtils.buyPropById(code);
    }
}
