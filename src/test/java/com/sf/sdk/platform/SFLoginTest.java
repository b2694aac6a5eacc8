package com.sf.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.session.UserSession;
import com.sf.sdk.ui.activity.LoginPage;

import org.haxe.lime.HaxeObject;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import rentebex.handler.PluginHandler;
import testsupport.TestSupport;

import static com.sf.sdk.platform.SfSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login: auto (guest, the saved session), typed with the visitor warning (e-mail, Google), the login page, logout, switch. */
@RunWith(RobolectricTestRunner.class)
public class SFLoginTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void loginSwitchAndLogout() throws Exception {
        Activity game = startGame();
        HaxeObject events = TestSupport.game();
        SFUser guest = SFPlatformImpl.getInstance().getCurrentUser();
        assertEquals(1, guest.getAccountType());
        PluginHandler.getInstance().call("loginAccount");
        assertEquals(guest.getUid(), event(events, "onLoginSuccess").getString("uid"));
        assertEquals("Visitor", PluginHandler.getInstance().callStringArgs("getLinkPlatform", new JSONArray()));

        // typed e-mail login: a guest is warned first; a bad address fails, a good one logs in a new account
        sf().switchAccount(game, 2);
        assertEquals(game.getString(rentebex.baseframe.kengsdk.R.string.sf_visitor_content), message(alert()));
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        find(alert().getWindow().getDecorView(), EditText.class, null).setText("not-an-address");
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("1:Invalid e-mail address.", TestSupport.awaitEvent(events, "onLoginFail", 5000));
        sf().switchAccount(game, 2);
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        find(alert().getWindow().getDecorView(), EditText.class, null).setText("player@example.com");
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        JSONObject mail = event(events, "onLoginReset");
        assertEquals(2, mail.getInt("accountType"));
        assertNotEquals(guest.getUid(), mail.getString("uid"));

        // auto login takes the saved session (a guest login would give the guest's uid)
        sf().login(game);
        assertEquals(mail.getString("uid"), event(events, "onLoginReset").getString("uid"));

        // typed Google login: no warning for a non-guest
        sf().switchAccount(game, 3);
        assertEquals("Google", TestSupport.awaitEvent(events, "onLoginAccountType", 5000));
        assertEquals(3, event(events, "onLoginReset").getInt("accountType"));

        // a refused saved session opens the login page; its Facebook button logs in
        UserSession.save(new SFUser(new JSONObject().put("uid", uid()).put("token", "stale")));
        sf().login(game);
        Activity login = open(LoginPage.class, loginPage(game));
        press(login, "Facebook");
        assertEquals(4, event(events, "onLoginReset").getInt("accountType"));
        assertTrue(login.isFinishing());
        back();

        // logout clears the session; the next login is the device's guest again; the game's switch opens the login page
        sf().logout(game);
        assertNotNull(TestSupport.awaitEvent(events, "onLoginOut", 5000));
        assertNull(uid());
        assertNull(UserSession.get());
        sf().login(game);
        await(() -> guest.getUid().equals(uid()));
        PluginHandler.getInstance().call("changeAccount");
        loginPage(game);
    }

    private static android.content.Intent loginPage(Activity game) {
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginPage.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(8002, next.requestCode);
        return next.intent;
    }

    /** Waits for the game event, forgets the events so far and returns its data. */
    private static JSONObject event(HaxeObject game, String name) throws Exception {
        JSONObject data = new JSONObject(TestSupport.awaitEvent(game, name, 5000));
        synchronized (game.calls) {
            game.calls.clear();
        }
        return data;
    }
}
