/*
 * Runs one activity through the SDK's init lifecycle in a fixed order: calls made before init are
 * refused, a login is queued behind init, repeated init calls raise the privacy prompt and then
 * the update dialog, and finally login and init are refused offline. Every step shares
 * SFPlatform's singleton state and one Calls recorder, so each assertion depends on the steps
 * before it, and the offline step comes last because it removes the network.
 */
package com.sf.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.config.SdkConfig;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.domain.DomainManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rentebex.baseframe.kengsdk.R;
import testsupport.TestSupport;

import static com.sf.sdk.platform.SfSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Init: the not-initialised refusals, a login queued during init, the deep link, the privacy prompt, the update check, no network. */
@RunWith(RobolectricTestRunner.class)
public class SFInitTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void initFlow() throws Exception {
        // The activity is launched with a VIEW intent, and its URI is what the deep link listener
        // is later expected to receive in onResult.
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open/gift"))).setup().get();
        String notInit = activity.getString(R.string.sf_not_init);
        Calls refused = new Calls();
        sf().linkDetails(refused.as(SFRequestResultListener.class));
        sf().community("news", refused.as(com.sf.sdk.SFRequestListener.class));
        sf().launchGameCustomReview(5f, "", refused.as(SFResultListener.class));
        // Calls records the callbacks in call order: both request listeners fail with code 1 and
        // the not-initialised text, and the review listener returns false.
        assertEquals(List.of("onFailed 1 " + notInit, "onFailed 1 " + notInit, "onResult false"), refused.lines);
        // started() drains every activity start recorded so far, so null means none of the refused
        // calls opened a page.
        assertNull(started());
        sf().deleteAccount(activity);
        assertEquals(notInit, ShadowToast.getTextOfLatestToast());

        // a login asked for while init runs waits for it; the launch intent's link reaches the deep link listener
        Calls calls = new Calls();
        sf().setDeepLinkListener(calls.as(SFResultListener.class));
        await(DomainManager::isRequested);
        sf().init(activity, calls.as(SFSDKListener.class));
        sf().login(activity);
        // Nothing is recorded straight after login, so the login is held until init finishes
        // rather than answered at once.
        assertTrue(calls.lines.isEmpty());
        // This prefix matches because Calls serialises the SFUser with Gson and turns its double
        // quotes into single quotes.
        await(() -> calls.last("onLoginSuccess {'uid'") != null);
        assertTrue(calls.last("onLoginSuccess").contains("'accountType':1,"));
        // The first two lines show that init success is reported before the deep link result, and
        // that both come before the login.
        assertEquals(List.of("onInitSuccess", "onResult https://game.example/open/gift"), calls.lines.subList(0, 2));
        assertNull("the queued login skips the privacy prompt", alert());

        // a later init asks for the privacy agreement once
        sf().init(activity, calls.as(SFSDKListener.class));
        assertEquals("User Agreement and Privacy Policy", String.valueOf(shadowOf(alert()).getTitle()));
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        assertNull(alert());

        // an install below the configured minimum version is asked to update
        SdkCore.getInstance().setConfig(new SdkConfig(new JSONObject().put("update",
                new JSONObject().put("minVersionCode", 2).put("url", "https://game.example/update"))));
        sf().init(activity, calls.as(SFSDKListener.class));
        assertEquals("Update", String.valueOf(shadowOf(alert()).getTitle()));
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the configured update URL, so it arrives as the data of the
        // last started intent.
        assertEquals(Uri.parse("https://game.example/update"), started().getData());

        // no network: login and init are refused with -3
        String offline = " -3 " + activity.getString(R.string.sf_error_request_failed);
        // With no active network info, the shadow ConnectivityManager reports that the device is
        // offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sf().login(activity);
        // last() returns the latest matching line, because earlier callbacks stay in the shared
        // list.
        assertEquals("onLoginFailed" + offline, calls.last("onLoginFailed"));
        sf().init(activity, calls.as(SFSDKListener.class));
        assertEquals("onInitFailed" + offline, calls.last("onInitFailed"));
    }
}
