package rentebex.core;

import rentebex.activitys.FloatView;
import rentebex.config.AdParmasConfig;
import rentebex.dialog.WebViewAlert;
import rentebex.factorys.PayFactory;
import rentebex.handler.PayHandler;
import rentebex.handler.PlansHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.CommonCloseListener;
import rentebex.listeners.EditTextListener;
import rentebex.modules.ExtendPay;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class KengSDK {
    public static PayHandler payHandler;
    //输入框参数，打开EditActivity前设置
    public static String mHintText;
    public static int mWordNumber;
    public static CommonCloseListener mCmmonCloseListener;
    public static EditTextListener mEditTextListener;
    //调试悬浮按钮
    public static FloatView floatview1, floatview2;

    private static KengSDK mKengSDK;

    public static KengSDK getInstance() {
        if (mKengSDK == null) {
            mKengSDK = new KengSDK();
        }
        // PayHandler 在 KengSDK.initAppliction 之后才创建
        if (payHandler == null) payHandler = PayHandler.getInstance();
        return mKengSDK;
    }

    public static void initAppliction() {
        getInstance();
    }

    public static String getVersion() {
        return "2.0.0";
    }

    public boolean isV3Support() {
        return Utils.getMetaDataKey("KENG_V3_APPKEY") != null;
    }

    public Boolean isInReview() {
        return PlansHandler.review;
    }

    public AdParmasConfig getAdParamsConfig(String adPos) {
        if (PublicizesHandler.getInstance() == null) return null;
        return PublicizesHandler.getInstance().plans.getAdParmasConfig(adPos);
    }

    public int getAppVersion() {
        return Utils.getVersionCode();
    }

    public PluginHandler getPlugin() {
        return PluginHandler.getInstance();
    }

    public boolean isTestPay() {
        return false;
    }

    public void login() {
        ZLog.log("开始第三方账号登录");
        if (PayFactory.getExtendPayList() == null) return;
        for (ExtendPay pay : PayFactory.getExtendPayList()) {
            if (pay.onLogin()) return;
        }
    }

    public void showSxkPublic() {
        WebViewAlert.show("file:///android_asset/sxk_public.html", "游戏用户协议");
    }

    public void showSxkPrivate() {
        WebViewAlert.show("file:///android_asset/sxk_private.html", "游戏隐私协议");
    }
}
