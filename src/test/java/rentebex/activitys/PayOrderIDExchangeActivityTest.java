/*
 * Before the class runs, four orders are created at the local server, two of them for product
 * 1002, and each is confirmed paid through a signed pay callback, so the app finds four waiting
 * orders. The test then changes each order's state on the server and taps its exchange button. It
 * checks the toast, the button's text and enabled state, and that only the first tap delivers an
 * onPostPay to the game. Reopening the screen lists only the order that is still waiting.
 */
package rentebex.activitys;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.haxe.lime.HaxeObject;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import haxe.ds.StringMap;
import haxe.root.V3Sign;
import rentebex.baseframe.kengsdk.R;
import rentebex.handler.PayOrderIDHandler;
import server.KengRoutes;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Waiting-order exchange screen: the list of waiting orders, and 兑换 for each state the server answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PayOrderIDExchangeActivityTest {
    /**
     * Client order ids in creation order; the test expects list row i to show ids.get(i).
     */
    private static final List<String> ids = new ArrayList<>();

    /** Orders created and paid at the KengSDK server before the app starts, as SDKPay and the SF server do. */
    @BeforeClass
    public static void paidOrders() throws Exception {
        TestSupport.startServer();
        // Four orders, with product 1002 appearing twice, match the four rows checked later.
        for (String code : new String[]{"1001", "1002", "1003", "1002"}) {
            JSONObject order = signed(new JSONObject().put("productId", code).put("productName", "Gems " + code)
                    .put("money", 0.99).put("payChannel", "sofish"), KengRoutes.V3_APP_KEY);
            // The create route returns the client order id; the order is signed with the app key,
            // and the callback below uses the callback key.
            String id = KengRoutes.handle("v3/third/pay/order/create", null, order).getJSONObject("data").getString("clientOrderId");
            JSONObject notify = signed(new JSONObject().put("cpOrderId", id).put("orderId", "sf" + id)
                    .put("productId", code).put("status", 1), KengRoutes.SF_APP_KEY);
            // Code 0 means the server accepted the paid callback, so the order waits for exchange.
            assertEquals(0, KengRoutes.handle("v3/third/ns/pay/callback/sofish/10001", null, notify).getInt("code"));
            ids.add(id);
        }
    }

    private static JSONObject signed(JSONObject body, String key) throws Exception {
        // Copies every JSON field into the map the signer expects and signs it with the key; the
        // signature field is added only afterwards, so it is not part of what is signed.
        StringMap<Object> map = new StringMap<Object>();
        for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            map.set(k, body.get(k));
        }
        return body.put(V3Sign.SIGNATURE, V3Sign.getSign(map, key));
    }

    private static Button tap(ListView list, int row, String toast) {
        Button button = list.getChildAt(row).findViewById(R.id.payorder_listview_button);
        button.performClick();
        // Waits up to 5 s for the toast the tap should raise, and uses the expected text as the
        // failure message.
        assertTrue(toast, TestSupport.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
        return button;
    }

    @Test
    public void exchangeEachOrderState() throws Exception {
        // The app must first have loaded all four waiting orders; the server states are changed
        // after that, so the list still shows four rows.
        assertTrue(TestSupport.until(() -> PayOrderIDHandler.getWaitingOrderIDDatas().size() == 4, 5000));
        // since the app started: the 2nd order was delivered elsewhere, the 3rd is gone, the 4th failed its signature
        KengRoutes.orders.get(ids.get(1)).put("state", "delivered");
        KengRoutes.orders.remove(ids.get(2));
        KengRoutes.orders.get(ids.get(3)).put("state", "sign_error");
        HaxeObject game = TestSupport.game();

        ListView list = Robolectric.buildActivity(PayOrderIDExchangeActivity.class).setup().get().findViewById(R.id.payorder_listview);
        TestSupport.until(() -> list.getChildCount() == 4, 1000);
        // The tall screen set by @Config lets all four rows exist as child views at once; the
        // until() result is ignored because this assert follows.
        assertEquals(4, list.getChildCount());
        assertEquals(ids.get(0), ((TextView) list.getChildAt(0).findViewById(R.id.payorder_listview_orderidmsg)).getText().toString());
        assertEquals("Gems 1001", ((TextView) list.getChildAt(0).findViewById(R.id.payorder_listview_goodsmsg)).getText().toString());

        // Only the first order is still paid and waiting on the server, so it is delivered and the
        // game gets a successful onPostPay whose code is the product id 1001.
        Button delivered = tap(list, 0, "订单已发货成功，请进入游戏查看道具发放情况！");
        JSONObject pay = new JSONObject(TestSupport.awaitEvent(game, "onPostPay", 3000));
        assertTrue(pay.getBoolean("success"));
        assertEquals(1001, pay.getInt("code"));
        Button twice = tap(list, 1, "订单已经完成兑换，无法二次发货！");
        Button invalid = tap(list, 2, "订单无效！");
        Button badSign = tap(list, 3, "订单签名异常！");
        // Both delivered rows read as exchanged, and the first one is disabled; an invalid order
        // is disabled too, while the signature failure keeps the exchange label and stays enabled.
        assertEquals("已兑换", delivered.getText().toString());
        assertFalse(delivered.isEnabled());
        assertEquals("已兑换", twice.getText().toString());
        assertEquals("订单无效", invalid.getText().toString());
        assertFalse(invalid.isEnabled());
        assertEquals("兑换", badSign.getText().toString());
        assertTrue(badSign.isEnabled());
        // Across all four taps, only the one delivery reached the game.
        assertEquals(1, game.calls.stream().filter(c -> c[1].equals("onPostPay")).count());

        // opened again, only the order still waiting is listed
        ListView again = Robolectric.buildActivity(PayOrderIDExchangeActivity.class).setup().get().findViewById(R.id.payorder_listview);
        TestSupport.until(() -> again.getChildCount() > 0, 1000);
        // Only the fourth order, refused for its signature, is still waiting.
        assertEquals(1, again.getChildCount());
        assertEquals(ids.get(3), ((TextView) again.getChildAt(0).findViewById(R.id.payorder_listview_orderidmsg)).getText().toString());
    }
}
