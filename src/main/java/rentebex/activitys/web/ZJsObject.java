package rentebex.activitys.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import rentebex.utils.Utils;

/**
 * JavaScript object "kengsdk" of WebViewActivity: lets the page close itself as the back button does.
 */
public class ZJsObject {
    private Activity _activity;

    public ZJsObject(Activity activity) {
        _activity = activity;
    }

    @JavascriptInterface
    public void close() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.commonCallListener != null) {
                    Utils.commonCallListener.onSuccess();
                }
                _activity.finish();
            }
        });
    }
}
