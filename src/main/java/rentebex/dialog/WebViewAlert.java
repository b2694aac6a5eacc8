package rentebex.dialog;

import android.view.LayoutInflater;
import android.webkit.WebView;

import rentebex.baseframe.kengsdk.R;
import rentebex.listeners.AlertCallListener;
import rentebex.utils.Utils;

/**
 * Alert whose content is a web page: the url is carried as the body.
 */
public class WebViewAlert extends Alert {

    public WebViewAlert(String url, String title, String okText, String cancelText, AlertCallListener listener) {
        super(title, url, okText, cancelText, listener);
    }

    @Override
    protected void onBuilderDisplay() {
        LayoutInflater.from(Utils.getContext()).inflate(R.layout.rentebex_webview_alert, findViewGroupById(R.id.box));
        WebView webView = findWebViewById(R.id.alert_webview);
        webView.loadUrl(body);
    }

    public static WebViewAlert show(String url, String title) {
        return new WebViewAlert(url, title, "确定", null, null);
    }

    public static WebViewAlert show(String url, String title, String okText, String cancelText, AlertCallListener listener) {
        return new WebViewAlert(url, title, okText, cancelText, listener);
    }
}
