/*
 * Drives the real-name screen under Robolectric against the local test server, in one test that
 * enters the game twice. The first time, the agreement link opens a policy page, an unchecked
 * agreement box and a rejected ID each keep the player on the screen, and the guest button starts
 * the game unauthenticated. The second time, a name the server refuses raises an alert, and an
 * accepted pair stores the ID, name, age and a check id before the game starts. open() has to run
 * first each time, because it clears the stored reset day and waits for the dialog; submit() and
 * body() then read whatever alert the dialog raises.
 */
package rentebex.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.factorys.PayFactory;
import rentebex.utils.SharedObject;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name screen: agreement box, local ID check, server check, guest; each way in leads to KENG_ACTIVITY. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
    /**
     * The server must be up before any screen is built, since open() waits for a reset day taken
     * from the server's time.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void realNameOrGuestEntersTheGame() throws Exception {
        // No pay plug-in: the SF one (SDKPay) records every player as an adult, which skips the real-name dialog.
        PayFactory.inited = true;

        Activity screen = open();
        Dialog auth = TestSupport.dialog();
        // Exactly one shown dialog holds the ID field, so opening the screen did not stack a
        // second real-name dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.authid_edit) != null).count());
        // This link opens the agreement from the app's assets in a web-view dialog, which is
        // closed before going on.
        auth.findViewById(R.id.userauthen2).performClick();
        assertEquals("file:///android_asset/sxk_private.html", shadowOf((WebView) TestSupport.dialog().findViewById(R.id.alert_webview)).getLastLoadedUrl());
        TestSupport.dialog().findViewById(R.id.close).performClick();

        ((CheckBox) auth.findViewById(R.id.cheakbox)).setChecked(false);
        // The agreement box is checked before anything else, so even a well-formed ID gets the
        // agreement notice while the box is unchecked.
        assertEquals("请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。", submit(auth, "110105199003071239", "张三"));
        ((CheckBox) auth.findViewById(R.id.cheakbox)).setChecked(true);
        // This ID differs from the one above only in its last digit and is refused before any
        // server call; no activity was started, so the game was not entered.
        assertEquals("身份证号码或者姓名信息有误，请重新输入", submit(auth, "110105199003071238", "张三"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The guest button closes the dialog and starts the game without storing any
        // authentication.
        auth.findViewById(R.id.cannel).performClick();
        assertFalse(auth.isShowing());
        assertGameStarted(screen);
        assertFalse(AddictionUtils.isAuthenticate());

        // A fresh screen, since the guest path finished the first one.
        screen = open();
        auth = TestSupport.dialog();
        // The ID passes the local check, so the refusal comes from the server and its alert shows
        // only after the reply; the text submit() returns here is not used, and until() polls for
        // up to 10 s.
        submit(auth, "110105201401011231", "Tom");
        assertTrue(TestSupport.until(() -> TestSupport.dialog() != null && "姓名无效".equals(body(TestSupport.dialog())), 10000));
        TestSupport.dialog().findViewById(R.id.close).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        submit(auth, "110105201401011231", "李小明");
        Activity s = screen;
        // Success is also asynchronous, so the test waits for the stored authentication flag
        // before looking for the game start.
        assertTrue(TestSupport.until(AddictionUtils::isAuthenticate, 10000));
        assertGameStarted(s);
        assertFalse(auth.isShowing());
        assertEquals("110105201401011231", AddictionUtils.getAuthenticationId());
        assertEquals("李小明", AddictionUtils.getAuthenticationName());
        // The expected age is the current year minus the birth year 2014 taken from the ID, with
        // month and day left out.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2014, AddictionUtils.getAuthenticationAge());
        assertNotNull(SharedObject.getString("checkId"));
    }

    /** Starts the screen and waits until it has reset the play day by the server time and shown the real-name dialog. */
    private static Activity open() {
        // Without a stored reset day the screen must fetch the server time again, and open() waits
        // until it has stored one.
        SharedObject.removeKey("authentication_reset");
        Activity screen = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertTrue(TestSupport.until(() -> AddictionUtils.getAuthenticationResetTime() != null, 10000));
        assertNotNull(TestSupport.dialog().findViewById(R.id.authid_edit));
        return screen;
    }

    /** Types the ID and name, submits, and returns the text of the alert then showing (closing it), or null. */
    private static String submit(Dialog auth, String id, String name) {
        ((EditText) auth.findViewById(R.id.authid_edit)).setText(id);
        ((EditText) auth.findViewById(R.id.authname_edit)).setText(name);
        // On the real-name dialog the view with id close acts as the submit button.
        auth.findViewById(R.id.close).performClick();
        Dialog alert = TestSupport.dialog();
        String text = body(alert);
        // If no separate alert appeared, the latest dialog is the real-name dialog itself; its
        // body is returned as read, and only a separate alert with a visible close button is
        // dismissed.
        if (alert != auth && alert.findViewById(R.id.close).getVisibility() == android.view.View.VISIBLE) {
            alert.findViewById(R.id.close).performClick();
        }
        return text;
    }

    private static String body(Dialog d) {
        // The message text is taken to be the first child of the box layout; null when that child
        // is not a TextView.
        Object first = ((ViewGroup) d.findViewById(R.id.box)).getChildAt(0);
        return first instanceof TextView ? ((TextView) first).getText().toString() : null;
    }

    private static void assertGameStarted(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so later assertNull checks see
        // only starts made after this one.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("org.haxe.lime.GameActivity", next.getComponent().getClassName());
    }
}
