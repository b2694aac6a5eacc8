/*
 * Opens the web screen through KengSDKv2.showWebView on a page from the local server and checks
 * the loaded URL and the background color. It then tests how the screen's WebViewClient treats
 * certificate errors, http links and custom-scheme links. An .apk download is fetched from a
 * throwaway HTTP server and handed to the installer. A second screen's back button reports
 * onSuccess with type web to the game.
 */
package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.haxe.extension.KengSDKv2;
import org.haxe.lime.GameActivity;
import org.haxe.lime.HaxeObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import rentebex.baseframe.kengsdk.R;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void loadsThePageFollowsLinksDownloadsApksAndClosesOnBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HaxeObject game = Robolectric.buildActivity(GameActivity.class).setup().get().game;
        String page = "http://127.0.0.1:" + server.StandInServer.PORT + "/sf/page/notice";
        KengSDKv2.showWebView(page, 0xFF112233);
        WebViewActivity activity = (WebViewActivity) TestSupport.nextActivity();
        WebView web = activity.findViewById(R.id.v_a_e_web);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The color passed to showWebView becomes the web view's background.
        assertEquals(0xFF112233, shadowOf(web).getBackgroundColor());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // file pages get no access to other origins, and no button loads a page whose certificate fails
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // A one-element array lets the anonymous handler record a proceed() call.
        boolean[] proceeded = {false};
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        // Even the alert's positive button must not call proceed(), so polling for 300 ms ends
        // with false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(TestSupport.until(() -> proceeded[0], 300));
        // An ordinary link is taken over (true) and loaded in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/b"));
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());
        // a deeplink nothing resolves stays put; one an app resolves is opened with ACTION_VIEW
        client.shouldOverrideUrlLoading(web, "kengapp://open?x=1");
        TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null, 1000);
        assertEquals("该应用暂不支持下载", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Registers an outside activity with a VIEW filter for the scheme; the DEFAULT category is
        // needed for an implicit intent to resolve to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("kengapp");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);
        client.shouldOverrideUrlLoading(web, "kengapp://open?x=1");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("kengapp://open?x=1", view.getDataString());

        // an .apk download is fetched and handed to the installer
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            byte[] body = "apk-bytes".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
        });
        files.start();
        try {
            String apk = "http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk";
            // The content length of 9 is the byte count of "apk-bytes", and the MIME type marks
            // the file as an Android package.
            shadowOf(web).getDownloadListener().onDownloadStart(apk, "ua", null, "application/vnd.android.package-archive", 9);
            // The screen finishes at once, while the file is fetched in the background; the test
            // then waits up to 10 s for the install intent.
            assertTrue(activity.isFinishing());
            final Intent[] install = new Intent[1];
            assertTrue(TestSupport.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The file is saved under a download directory with the name from the URL.
            assertTrue(install[0].getData().getPath().endsWith("/download/game.apk"));
        } finally {
            // The file server is stopped even when an assertion above fails.
            files.stop(0);
        }

        // A second screen is opened, since the first one finished on the download.
        KengSDKv2.showWebView(page, 0xFF112233);
        WebViewActivity second = (WebViewActivity) TestSupport.nextActivity();
        second.findViewById(R.id.v_a_e_backImgBtn).performClick();
        assertEquals("{\"type\":\"web\"}", TestSupport.event(game, "onSuccess"));
        assertTrue(second.isFinishing());
    }
}
