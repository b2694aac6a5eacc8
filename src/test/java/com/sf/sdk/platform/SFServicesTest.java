/*
 * One Robolectric test drives the SF SDK the way the game does: partly through PluginHandler calls
 * and partly through the SFPlatform facade. It starts the game with the shared steps and runs
 * role-data submits, page opening, reviews, native share and account social queries in sequence.
 * It checks each step by log lines, by the intent the app started last, or by the callback lines a
 * Calls recorder collects. Sections depend on order: started() drains pending intents, calls.lines
 * is cleared between sections, and the profile checks run as a guest before switchAccount turns
 * the user into account type 4.
 */
package com.sf.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.WebViewPage;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import rentebex.baseframe.kengsdk.R;
import rentebex.handler.PluginHandler;
import testsupport.TestSupport;

import static com.sf.sdk.platform.SfSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Role data submit; customer service / community / web pages; reviews; share; profile and Facebook friends / invite. */
@RunWith(RobolectricTestRunner.class)
public class SFServicesTest {
    /**
     * Base of the page URLs served by the test server; each expected URL is this prefix plus a
     * path such as "customer" or "community/news".
     */
    private static final String PAGES = "http://127.0.0.1:18090/sf/page/";

    @BeforeClass
    public static void server() throws Exception {
        // The server must be up before any test, because startGame() waits for a login that goes
        // through it.
        TestSupport.startServer();
    }

    @Test
    public void submitPagesReviewsShareAndSocial() throws Exception {
        // startGame() returns only after the first login and after accepting a privacy alert if
        // one shows.
        Activity game = startGame();
        // Discards the intents started during game launch, so later started() calls see only what
        // the following steps start.
        started();

        // the game submits role data of types 1-4 (4 ends the game); invalid data is refused
        for (int type = 1; type <= 4; type++) {
            // The SFSDK log line that marks a successful submit of this type; await() polls for it
            // for up to 15 s.
            String done = "Submit game data " + type + " successfully.";
            // Each submit passes the type as a string followed by five role fields; types 1 to 3
            // are plain submits and type 4 also ends the game.
            PluginHandler.getInstance().callStringArgs("submitGameData",
                    new JSONArray().put(String.valueOf(type)).put("role7").put("Hero").put("12").put("3").put("S1"));
            await(() -> ShadowLog.getLogsForTag("SFSDK").stream().anyMatch(item -> item.msg.equals(done)));
        }
        // The type 4 submit shows up as an onExitGame entry in the KengSDK log.
        assertTrue(ShadowLog.getLogsForTag("KengSDK").stream().anyMatch(item -> item.msg.contains("onExitGame")));
        Calls calls = new Calls();
        // An empty role id with type 1, and type 0 with a valid id, are both refused with code 1
        // and the invalid-params message, giving two identical lines.
        sf().submit(game, role(1, ""), calls.as(SFRequestListener.class));
        sf().submit(game, role(0, "role7"), calls.as(SFRequestListener.class));
        String invalid = "onFailed 1 " + game.getString(R.string.sf_error_params_invalid);
        assertEquals(List.of(invalid, invalid), calls.lines);

        // pages: customer service, community (home, a section), a web page
        PluginHandler.getInstance().call("openCustomerService");
        // loadedUrl checks that the started intent targets ContactPage, opens the page and reads
        // the URL its web view loaded.
        assertEquals(PAGES + "customer", loadedUrl(ContactPage.class));
        PluginHandler.getInstance().call("openCommunity");
        assertEquals(PAGES + "community", loadedUrl(ContactPage.class));
        PluginHandler.getInstance().call("openUrlByWebView", PAGES + "event", "Event");
        assertEquals(PAGES + "event", loadedUrl(WebViewPage.class));
        // Cleared so the next assertion sees only the two community callbacks.
        calls.lines.clear();
        sf().community("news", calls.as(SFRequestListener.class));
        // A known section starts a view intent whose data is the community URL plus "/news"; the
        // unknown section "nosuch" fails with code 1 and the data-exception message.
        assertEquals(Uri.parse(PAGES + "community/news"), started().getData());
        sf().community("nosuch", calls.as(SFRequestListener.class));
        assertEquals(List.of("onSuccess", "onFailed 1 " + game.getString(R.string.sf_error_data_exception)), calls.lines);

        // Play review; the custom review opens the store only from the threshold (4.0) up
        calls.lines.clear();
        // The Play review and both custom reviews each report onResult true, which gives three
        // lines, whether or not the store opens.
        sf().launchGooglePlayReview(game, calls.as(SFResultListener.class));
        // A rating of 4.0 meets the threshold and starts the market details intent for this
        // package.
        sf().launchGameCustomReview(4f, "good", calls.as(SFResultListener.class));
        assertEquals("market://details?id=" + game.getPackageName(), String.valueOf(started().getData()));
        sf().launchGameCustomReview(3.5f, "meh", calls.as(SFResultListener.class));
        // At 3.5 nothing is started, so started() returns null.
        assertNull(started());
        assertEquals(List.of("onResult true", "onResult true", "onResult true"), calls.lines);

        // share through Android's share sheet
        SFShareContent content = new SFShareContent();
        content.setTitle("Join me");
        content.setText("Play with me");
        content.setUrl("https://game.example/invite");
        sf().shareNative(game, content, calls.as(SFRequestListener.class));
        // The share sheet is a chooser, so the ACTION_SEND intent sits in its EXTRA_INTENT extra;
        // the text and URL are joined by one space.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Play with me https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        // calls.last is used because the three review lines are still in the list.
        assertEquals("onSuccess", calls.last("onSuccess"));

        // a guest has no provider profile and no Facebook friends; a Facebook user has both, and no one to invite
        calls.lines.clear();
        sf().queryProfile(game, calls.as(SFRequestResultListener.class));
        sf().queryFacebookFriends(calls.as(SFRequestResultListener.class));
        // As a guest, both queries fail with code 1; only the code prefix is checked, on both
        // lines.
        assertEquals(2, calls.lines.stream().filter(line -> line.startsWith("onFailed 1 ")).count());
        // Switching to account type 4 asks for confirmation first; clicking the positive button
        // starts the switch, and await() waits until the current user has that type.
        sf().switchAccount(game, 4);
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        await(() -> SFPlatformImpl.getInstance().getCurrentUser().getAccountType() == 4);
        calls.lines.clear();
        sf().queryFacebookFriends(calls.as(SFRequestResultListener.class));
        sf().inviteFacebookFriends(game, null, calls.as(SFRequestResultListener.class));
        // A type 4 user with no friends gets an empty list serialized as "[]", and inviting fails
        // with a message.
        assertEquals(List.of("onSuccess []", "onFailed 1 No Facebook friends to invite."), calls.lines);
        sf().queryProfile(game, calls.as(SFRequestResultListener.class));
        // Calls serializes SDK data with Gson and turns double quotes into single quotes; the
        // account id is "facebook-" followed by this device's id.
        assertTrue(calls.last("onSuccess {").startsWith("onSuccess {'accountType':4,'accountId':'facebook-" + sf().getDeviceID() + "'"));
    }

    /**
     * Builds role data with the given type and role id, always on server "1".
     */
    private static SFRoleData role(int type, String roleId) {
        SFRoleData data = new SFRoleData();
        data.setType(type);
        data.setRoleID(roleId);
        data.setServerID("1");
        return data;
    }

    /** Opens the page the app started and returns the url its web view loaded. */
    private static String loadedUrl(Class<? extends Activity> cls) {
        // started() returns the last intent started since the previous call; the assertion makes
        // sure it targets the expected page.
        Intent intent = started();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Activity page = open(cls, intent);
        // Finds the first WebView in the page's view tree and asks its shadow for the last URL
        // loaded.
        String url = shadowOf(find(page.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
        // back() destroys the page and resumes the game, so the next page opens over a running
        // game.
        back();
        return url;
    }
}
