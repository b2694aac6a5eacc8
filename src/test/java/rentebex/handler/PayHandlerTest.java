/*
 * Starts a pay of product 1002 on the game activity and expects the game's onPostPay event to
 * report failure with that code, since billing is never completed here. It then checks that the
 * test server got an order for product 1002 at 4.99, looked up by the order id that SDKPay kept.
 */
package rentebex.handler;

import org.haxe.lime.GameActivity;
import org.haxe.lime.HaxeObject;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lib.core.libsofish.SDKPay;
import server.KengRoutes;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Pay from the game: buy check, default pay SDKPay, v3 order, SF pay, unpaid billing -> onPostPay(false, code). */
@RunWith(RobolectricTestRunner.class)
public class PayHandlerTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void payEndsUnpaidWithTheCode() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        HaxeObject game = TestSupport.game();
        PayHandler.getInstance().pay(1002);
        // The event follows an order round trip to the server, so the test waits up to 15 seconds
        // for it.
        String data = TestSupport.awaitEvent(game, "onPostPay", 15000);
        assertNotNull(data);
        JSONObject result = new JSONObject(data);
        assertFalse(result.getBoolean("success"));
        assertEquals(1002, result.getInt("code"));
        JSONObject order = KengRoutes.orders.get(SDKPay.__orderId);
        assertEquals("1002", order.getString("productId"));
        // The money is compared as a double with a tolerance of 0.001.
        assertEquals(4.99, order.getDouble("money"), 0.001);

    }
}
