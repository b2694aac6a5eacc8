/*
 * Full-screen web page with JavaScript and DOM storage on. start passes the title and url as
 * extras. onCreate loads the url from getUrl, which subclasses override to pick their own url, and
 * closes at once when there is none. Back steps through the page history before leaving, and the
 * WebView is destroyed with the activity.
 */
package com.sf.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sf.sdk.platform.SFPlatformImpl;

/**
 * An in-app web page: extras "title" and "url".
 */
public class WebViewPage extends Activity {

    private WebView webView;

    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewPage.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        SFPlatformImpl.startActivitySafely(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // An empty or missing url closes the page before anything is loaded.
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        // Without a title extra the activity keeps its default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView.loadUrl(url);
    }

    String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before onCreate created the view.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
