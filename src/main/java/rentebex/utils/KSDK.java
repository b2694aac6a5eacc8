package rentebex.utils;

import android.app.Activity;

import rentebex.dialog.Alert;
import rentebex.handler.StatisticsHandler;

/**
 * Debug mode (stored key "debug" = "true") and SDK error reports.
 */
public class KSDK {
    public static boolean isDebug = false;

    public static void init() {
        isDebug = "true".equals(SharedObject.getString("debug"));
        ZLog.log("调试模式[" + isDebug + "]");
    }

    /**
     * Logs and reports a pay configuration error; in debug mode it is also shown.
     */
    public static void errorPay(final int code, final String title, final String solution) {
        ZLog.error("支付错误[" + code + "]", title, solution);
        StatisticsHandler.reportErrorLog("errorPay", title, solution, String.valueOf(code), 1);
        if (isDebug && Utils.getContext() instanceof Activity) {
            ((Activity) Utils.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Alert.show("支付错误[" + code + "]", title + "\n" + solution);
                }
            });
        }
    }
}
