/*
 * Shows the page whose URL arrives in the "url" intent extra inside a WebView with JavaScript and
 * DOM storage enabled, exposing ZJsObject to page scripts as "kengsdk". Page and chrome events go
 * to ZWebViewClient and ZWebChromeClient. A download whose URL contains ".apk" is handed to
 * Utils.donwloadApk and closes the activity. The hardware back key and the on-screen back image
 * both finish the activity; the image first calls Utils.commonCallListener.onSuccess when a
 * listener is set.
 */
package rentebex.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import rentebex.activitys.web.ZJsObject;
import rentebex.activitys.web.ZWebChromeClient;
import rentebex.activitys.web.ZWebViewClient;
import rentebex.baseframe.kengsdk.R;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class WebViewActivity extends KengBaseActivity {
  private WebView webView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rentebex_web_view);

    webView = (WebView) findViewById(R.id.v_a_e_web);

    ZJsObject zJsObject = new ZJsObject(this);
    webView.addJavascriptInterface(zJsObject, "kengsdk");
    webView.getSettings().setJavaScriptEnabled(true); //支持js
    webView.getSettings().setSupportZoom(true); //支持缩放
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //自适应屏幕
    webView.getSettings().setUseWideViewPort(true);  //设置此属性，可任意比例缩放。
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setDomStorageEnabled(true);//启用DOM存储
    webView.setWebChromeClient(new ZWebChromeClient(this));
    webView.setWebViewClient(new ZWebViewClient(this));
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    webView.setDownloadListener(new DownloadListener() {
      @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        ZLog.log("下载事件："+url);
        // Only URLs containing ".apk" anywhere start a download; any other download event is
        // logged and ignored.
        if (url.indexOf(".apk")!=-1){
          Utils.showLongToast("正在下载...");
          Utils.donwloadApk(url);
          finish();
        }
      }
    });
    Intent intent = getIntent();
    // An int "color" extra sets the background; without it the view is transparent so the layout
    // behind it shows through.
    if (intent.hasExtra("color")) {
      webView.setBackgroundColor(intent.getIntExtra("color", 0));
    } else {
      //默认透明背景
      webView.setBackgroundColor(Color.TRANSPARENT);
    }
    findViewById(R.id.v_a_e_backImgBtn).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (Utils.commonCallListener != null) {
          Utils.commonCallListener.onSuccess();
        }
        finish();
      }
    });
    webView.loadUrl(intent.getStringExtra("url"));
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always closes the activity instead of moving back through the WebView's history.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
