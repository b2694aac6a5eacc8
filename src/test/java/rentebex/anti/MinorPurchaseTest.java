/*
 * Builds the game screen, loads pay codes from the local server, then checks AddictionUtils'
 * purchase limits using the stored age and the month's spend. A 12-year-old cannot buy product
 * 1003 at 98 and gets a failed onPostPay with no server order, yet may order 1002 at 190 spent; at
 * 200 spent even 1001 is refused. Under 8 nothing is sold, 16 is refused at 400 spent, 18 is
 * allowed at any spend, an unknown product gets the maintenance notice, and without authentication
 * the real-name dialog opens.
 */
package rentebex.anti;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.haxe.lime.GameActivity;
import org.haxe.lime.HaxeObject;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayCodeConfig;
import rentebex.handler.PayHandler;
import rentebex.utils.SharedObject;
import server.KengRoutes;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Minors' purchase limits by age (single price, monthly spend) on the game's pay call; server prices 1001=6, 1002=30, 1003=98. */
@RunWith(RobolectricTestRunner.class)
public class MinorPurchaseTest {
    /**
     * The regulation prefix that every age-limit alert starts with.
     */
    private static final String NOTICE = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，";

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void minorsBuyWithinTheLimitsOfTheirAge() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        HaxeObject game = TestSupport.game();
        PayCodeConfig.getPayCodeData();
        // Pay calls need the product prices, so the test waits until product 1003 is known.
        assertTrue(TestSupport.until(() -> PayHandler.getInstance().payCodes.getProductData(1003) != null, 10000));
        person(12, 190);
        // The server's order count before paying, to check that a refused purchase creates no
        // order and an allowed one creates exactly one.
        int orders = KengRoutes.orders.size();

        PayHandler.getInstance().pay(1003);
        // A refusal is reported to the game as a failed onPostPay whose code is the product id.
        JSONObject result = new JSONObject(TestSupport.awaitEvent(game, "onPostPay", 5000));
        assertFalse(result.getBoolean("success"));
        assertEquals(1003, result.getInt("code"));
        assertEquals(NOTICE + "您未满16周岁，单次充值金额不得超过50元人民币，暂无法提供充值服务。", alert());
        assertEquals(orders, KengRoutes.orders.size());

        PayHandler.getInstance().pay(1002);
        assertTrue(TestSupport.until(() -> KengRoutes.orders.size() == orders + 1, 10000));
        person(12, 200);
        assertFalse(AddictionUtils.cheakCanBuy(1001));
        assertEquals(NOTICE + "您未满16周岁，本月充值已累计200元，暂无法提供充值服务。", alert());

        person(7, 0);
        assertFalse(AddictionUtils.cheakCanBuy(1001));
        assertEquals(NOTICE + "您未满8周岁，暂无法提供充值服务。", alert());
        person(16, 0);
        assertTrue(AddictionUtils.cheakCanBuy(1003));
        // Product 9999 has no price in the pay codes, so the maintenance notice is shown instead
        // of a limit.
        assertFalse(AddictionUtils.cheakCanBuy(9999));
        assertEquals("因服务器维护原因，充值入口暂时关闭，请稍后再试。", alert());
        // Starting from 0 spent, buying 1003 (98) and 1001 (6) adds up to 104.
        AddictionUtils.buyPropById(1003);
        AddictionUtils.buyPropById(1001);
        assertEquals(104, AddictionUtils.getBuyMoney());
        person(16, 400);
        assertFalse(AddictionUtils.cheakCanBuy(1001));
        assertEquals(NOTICE + "您未满18周岁，本月充值已累计400元，暂无法提供充值服务。", alert());
        person(18, 100000);
        assertTrue(AddictionUtils.cheakCanBuy(1003));

        SharedObject.removeKey("authentication");
        // Removing the authentication key makes any purchase open the real-name dialog instead.
        assertFalse(AddictionUtils.cheakCanBuy(1001));
        assertNotNull(TestSupport.dialog().findViewById(R.id.authid_edit));
    }

    private static void person(int age, int spent) {
        // Sets only the age and the month's spend; the authentication flag is left as it is.
        SharedObject.updateKey("authentication_age", age);
        SharedObject.updateKey("keng_authentication_buymoney", spent);
    }

    private static String alert() {
        // Reads the latest dialog's message from the first child of its box layout.
        Dialog d = TestSupport.dialog();
        return ((TextView) ((ViewGroup) d.findViewById(R.id.box)).getChildAt(0)).getText().toString();
    }
}
