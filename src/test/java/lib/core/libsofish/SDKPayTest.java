package lib.core.libsofish;

import com.android.billingclient.api.BillingClient;
import com.sf.sdk.platform.SFPlatformImpl;

import org.haxe.lime.GameActivity;
import org.haxe.lime.HaxeObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rentebex.baseframe.kengsdk.R;
import rentebex.handler.ApiHandler;
import rentebex.handler.PayHandler;
import server.KengRoutes;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pay job as the game starts it: PayHandler → SDKPay → SF pay → Google Play (stand-in) → the game's events. */
@RunWith(RobolectricTestRunner.class)
public class SDKPayTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void unpaid() {
        BillingClient.paidForTests = false;
    }

    @Test
    public void pay() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(TestSupport.until(() -> SFPlatformImpl.getInstance().getCurrentUser() != null, 10000));

        // localized prices of the SF products reach the game after login
        JSONArray prices = new JSONArray(TestSupport.awaitEvent(activity.game, "onLocaleCurrency", 5000));
        assertEquals(3, prices.length());
        assertEquals("gem_60", prices.getJSONObject(0).getString("productId"));
        assertEquals(0.99, prices.getJSONObject(0).getDouble("price"), 0.001);

        // unpaid (the store's default): the game is told the purchase failed
        HaxeObject game = TestSupport.game();
        PayHandler.getInstance().pay(1001);
        assertEquals("{\"success\":false,\"code\":1001}", TestSupport.awaitEvent(game, "onPostPay", 5000));

        // a second pay while one is in progress is refused
        game = TestSupport.game();
        PayHandler.getInstance().pay(1001);
        PayHandler.getInstance().pay(1002);
        Thread.sleep(1500);
        assertNotNull(TestSupport.awaitEvent(game, "onPostPay", 5000));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.sf_paying_tip)));
        assertEquals(1, game.calls.stream().filter(c -> c[1].equals("onPostPay")).count());

        // the order can't be created (server error): the game is told the purchase failed
        String root = ApiHandler.rootv3;
        ApiHandler.rootv3 = root + "down/";
        game = TestSupport.game();
        PayHandler.getInstance().pay(1002);
        assertEquals("{\"success\":false,\"code\":1002}", TestSupport.awaitEvent(game, "onPostPay", 5000));
        ApiHandler.rootv3 = root;

        // paid: consumed, verified by the SF server, which notifies the KengSDK server; the game gets "check"
        BillingClient.paidForTests = true;
        game = TestSupport.game();
        PayHandler.getInstance().pay(1003);
        assertEquals("", TestSupport.awaitEvent(game, "check", 5000));
        assertNull(TestSupport.event(game, "onPostPay"));
        assertEquals("paid", KengRoutes.orders.get(SDKPay.__orderId).getString("state"));
    }
}
