package rentebex.activitys.web;

import android.app.Activity;

/**
 * JavaScript object "kengsdk" of WebViewActivity.
 */
public class ZJsObject {
    private Activity _activity;

    public ZJsObject(Activity activity) {
        _activity = activity;
    }
}
