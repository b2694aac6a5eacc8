/*
 * Routes WebView navigation: http and https links load in the same view, and any other scheme goes
 * to the deep-link helpers. A reported load error closes the host activity, and a certificate
 * error raises a dialog that cancels the load.
 */
package rentebex.activitys.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class ZWebViewClient extends WebViewClient
{
    private Activity _activity;

    public ZWebViewClient(Activity activity) {
        _activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ZLog.log("跳转处理：" + url);
        // indexOf(...) != 0 means the URL does not start with "http", so https also takes the
        // loadUrl branch and only other schemes reach the deep-link check.
        if (url.indexOf("http") != 0) {
           if(Utils.cheakDeeplink(url)) Utils.openDeeplink(url);
           else Utils.showLongToast("该应用暂不支持下载");
        }else{
            view.loadUrl(url);
        }
        // Returning true tells WebView the navigation is handled here, so http links load only
        // because of the explicit loadUrl call above.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ZLog.warring("网页加载失败:" + failingUrl + "," + description + "," + errorCode);
        // Any error reported through this callback ends the whole activity rather than showing an
        // error page. With no activity, only the warning is logged.
        if (_activity != null) _activity.finish();

    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Without an activity no dialog can be built, so the handler is left untouched.
        if (_activity == null) return;
        // The load stays pending until the user picks a button. Either one cancels it: a page whose
        // certificate fails is never loaded.
        final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setMessage("错误ssl证书无效");
        builder.setPositiveButton("continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        builder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
