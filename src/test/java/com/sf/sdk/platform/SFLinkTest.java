package com.sf.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.ui.activity.LinkPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import rentebex.handler.PluginHandler;
import testsupport.TestSupport;

import static com.sf.sdk.platform.SfSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Link account: the link page, a typed link, the linked-account details, the refusals; a linked guest is no longer warned. */
@RunWith(RobolectricTestRunner.class)
public class SFLinkTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void linkPageTypedLinkAndDetails() throws Exception {
        Activity game = startGame();
        String guest = uid();

        // the game's linkAccount opens the link page: one button per type not linked yet
        PluginHandler.getInstance().call("linkAccount");
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LinkPage.class.getName(), intent.getComponent().getClassName());
        Activity page = open(LinkPage.class, intent);
        await(() -> find(page.getWindow().getDecorView(), Button.class, "Google") != null);
        press(page, "Google");
        await(page::isFinishing);
        back();
        assertEquals(guest, uid());
        assertEquals(guest, new JSONObject(lib.core.libsofish.SDKInit.loginString).getString("uid"));

        // typed link, then the details list every linked type
        sf().linkAccount(game, 4);
        await(() -> ShadowLog.getLogsForTag("SFSDK").stream().filter(i -> i.msg.startsWith("Sdk link successfully")).count() == 2);
        Calls calls = new Calls();
        sf().linkDetails(calls.as(SFRequestResultListener.class));
        await(() -> !calls.lines.isEmpty());
        assertEquals("onSuccess [{'accountType':1},{'accountType':3},{'accountType':4}]", calls.lines.get(0));

        // a type already linked is refused; a linked guest switches without the visitor warning
        sf().linkAccount(game, 3);
        await(() -> "This account type is already linked.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        sf().switchAccount(game, 2);
        assertNotNull(find(alert().getWindow().getDecorView(), EditText.class, null));
        click(alert(), AlertDialog.BUTTON_NEGATIVE);

        // the next session's link platforms, and no link without a user
        sf().logout(game);
        sf().linkAccount(game);
        assertEquals(game.getString(rentebex.baseframe.kengsdk.R.string.sf_user_not_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        sf().login(game);
        await(() -> "Visitor,Google,Facebook".equals(PluginHandler.getInstance().callStringArgs("getLinkPlatform", new JSONArray())));
    }
}
