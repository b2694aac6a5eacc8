package com.sf.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.sf.sdk.api.ApiClient;
import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.session.UserSession;
import com.sf.sdk.ui.activity.CancellationPage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rentebex.baseframe.kengsdk.R;
import testsupport.TestSupport;

import static com.sf.sdk.platform.SfSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Delete account: confirm → deletion request → cancellation page → deleted; the 1020, 1018 and 1019 refusals. */
@RunWith(RobolectricTestRunner.class)
public class SFDeleteTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void deleteAccount() throws Exception {
        Activity game = startGame();
        String guest = uid();

        // confirm → the request is accepted → the cancellation page; keeping the account leaves it logged in
        Intent page = requestDeletion(game);
        assertEquals(CancellationPage.class.getName(), page.getComponent().getClassName());
        Activity keep = open(CancellationPage.class, page);
        press(keep, "Keep my account");
        assertTrue(keep.isFinishing());
        back();
        assertEquals(guest, uid());

        // a second request within the interval is refused with its message
        assertNull(requestDeletion(game));
        assertEquals(game.getString(R.string.sf_cancel_account_interval_days), message(alert()));
        click(alert(), AlertDialog.BUTTON_POSITIVE);

        // confirming on the page deletes the account here: no user, no session
        Activity confirm = open(CancellationPage.class, page);
        press(confirm, "Confirm deletion");
        await(confirm::isFinishing);
        back();
        assertNull(uid());
        assertNull(UserSession.get());
        sf().deleteAccount(game);
        assertEquals(game.getString(R.string.sf_user_not_login), ShadowToast.getTextOfLatestToast());

        // the same guest again: the deletion is under review
        sf().login(game);
        await(() -> guest.equals(uid()));
        assertNull(requestDeletion(game));
        assertEquals(game.getString(R.string.sf_cancel_account_wait_review), message(alert()));
        click(alert(), AlertDialog.BUTTON_POSITIVE);

        // another account with an order pending at the store
        sf().switchAccount(game, 3);
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        await(() -> uid() != null && !guest.equals(uid()));
        Calls order = new Calls();
        ApiClient.post("order/create", new JSONObject().put("productId", "gem_60").put("uid", uid()), order.as(RequestCallback.class));
        await(() -> order.last("onSuccess") != null);
        server.SfOrderRoutes.markPending(new JSONObject(order.last("onSuccess").substring(10)).getString("orderId"));
        assertNull(requestDeletion(game));
        assertEquals(game.getString(R.string.sf_cancel_account_order_ongoing), message(alert()));
    }

    /** deleteAccount, confirm the dialog, wait for the answer: the started cancellation page, or null when refused. */
    private static Intent requestDeletion(Activity game) {
        sf().deleteAccount(game);
        AlertDialog ask = alert();
        assertEquals(game.getString(R.string.sf_cancel_account_desc), message(ask));
        click(ask, AlertDialog.BUTTON_POSITIVE);
        await(() -> alert() != null && alert() != ask || shadowOf(game).peekNextStartedActivityForResult() != null);
        if (shadowOf(game).peekNextStartedActivityForResult() == null) return null;
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(8005, next.requestCode);
        return next.intent;
    }
}
