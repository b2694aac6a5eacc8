/*
 * Tests GooglePay's rules with a logged-in SF user, the test server and the test BillingClient.
 * login() inits and logs in only while no SF user exists, so the login carries over to later
 * tests. Each test then gets a fresh GooglePay whose billing helper is ready, plus empty result
 * lists. The shared Listener writes payment results into the static failures and successes lists,
 * which the tests poll. Helpers create real server orders and finish purchases directly with
 * BillingClient, switching paidForTests on; unpaid() switches it off after each test.
 */
package com.sf.sdk.plugin.payment.google;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.billing.BillingConnector;
import com.sf.sdk.billing.BillingFileStore;
import com.sf.sdk.billing.GoogleBilling;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.CheckResult;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.order.OrderApi;
import com.sf.sdk.platform.SFPlatformImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rentebex.baseframe.kengsdk.R;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GooglePay's rules, with a logged-in SF user against the stand-in server and billing. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * SDK failure codes in the order onPaymentFailed reports them; these are static because the
     * Listener given to init is a static class that outlives each test instance.
     */
    static final List<Integer> failures = Collections.synchronizedList(new ArrayList<>());
    /**
     * Orders reported through onPaymentSuccess.
     */
    static final List<SFOrder> successes = Collections.synchronizedList(new ArrayList<>());
    ActivityController<Activity> controller;
    Activity activity;
    GooglePay pay;
    String uid;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void login() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // init runs only if no user is logged in yet; Listener.onInitSuccess then calls login, and
        // the wait covers both steps for up to 10 s.
        if (SFPlatformImpl.getInstance().getCurrentUser() == null) {
            SFPlatform.getInstance().init(activity, new Listener());
            assertTrue(TestSupport.until(() -> SFPlatformImpl.getInstance().getCurrentUser() != null, 10000));
        }
        uid = SFPlatformImpl.getInstance().getCurrentUser().getUid();
        pay = new GooglePay();
        // The billing helper connects after initialize; the wait for isReady keeps tests from
        // calling into an unconnected client.
        pay.initialize(RuntimeEnvironment.getApplication(), "google", null);
        assertTrue(TestSupport.until(() -> pay.billingHelper.isReady(), 5000));
        // Cleared after setup so results from earlier tests or from the login are not counted.
        failures.clear();
        successes.clear();
    }

    @After
    public void unpaid() {
        // Resets the flag so the store leaves the next purchase unpaid.
        BillingClient.paidForTests = false;
    }

    @Test
    public void purchaseResultCodesMapToSdkFailures() throws Exception {
        // Pairs of billing response code and expected SDK code: -3 to 8 map in order to 2002 to
        // 2012, while OK with a null purchase list and the unknown 99 both end as 2001.
        int[][] codes = {{BillingClient.BillingResponseCode.OK, 2001}, {-3, 2002}, {-2, 2003}, {-1, 2004}, {1, 2005},
                {2, 2006}, {3, 2007}, {4, 2008}, {5, 2009}, {6, 2010}, {7, 2011}, {8, 2012}, {99, 2001}};
        // The (int, String) constructor of BillingResult is not accessible, so it is opened
        // through reflection.
        Constructor<BillingResult> result = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        result.setAccessible(true);
        for (int[] code : codes) {
            pay.onPurchasesUpdated(result.newInstance(code[0], ""), null);
        }
        // The result of the wait is not asserted; a missing failure shows up in the indexed
        // comparison instead, which also requires the failures to arrive in call order.
        TestSupport.until(() -> failures.size() == codes.length, 2000);
        for (int i = 0; i < codes.length; i++) {
            assertEquals("billing code " + codes[i][0], codes[i][1], (int) failures.get(i));
        }
    }

    @Test
    public void findPurchaseMatchesTheUserAndProduct() throws Exception {
        Purchase other = purchase("gem_60", "someone-else");
        Purchase own = purchase("gem_60", uid);
        assertNull(GoogleBilling.findPurchase("gem_60", Collections.singletonList(other)));
        assertSame(own, GoogleBilling.findPurchase("gem_60", Arrays.asList(other, own)));
        assertNull(GoogleBilling.findPurchase("gem_300", Collections.singletonList(own)));
    }

    @Test
    public void restoreDropsOrdersOlderThanSevenDays() throws Exception {
        // One day is 86,400,000 ms; the two orders, at 8 and 6 days old, fall on either side of
        // the seven-day limit.
        long day = 24 * 3600 * 1000L;
        JSONArray orders = new JSONArray().put(order("SF-old", System.currentTimeMillis() - 8 * day))
                .put(order("SF-recent", System.currentTimeMillis() - 6 * day));
        // Writes the "orders" cache directly, which refresh() reads back.
        BillingFileStore.saveText("orders", orders.toString());
        pay.refresh(activity);
        // Once the recent order is loaded, the older one must be missing.
        assertTrue(TestSupport.until(() -> pay.ordersById.containsKey("SF-recent"), 3000));
        assertFalse(pay.ordersById.containsKey("SF-old"));
    }

    @Test
    public void recordPendingAtTheStoreIsKeptForTheNextCheck() throws Exception {
        SFOrderResult created = createOrder("gem_60", "cp-pending");
        // The server now reports this order as pending.
        server.SfOrderRoutes.markPending(created.getOrderID());
        PurchaseRecord pending = record(created.getOrderID(), "token-pending");
        PurchaseRecord unknown = record("SF-unknown", "token-unknown");
        List<Integer> codes = new ArrayList<>();
        // The unknown order and the pending one both fail with code 1, but only the pending record
        // is kept in the "purchases" store for the next check.
        pay.verifyPurchaseRecord(unknown, callback(codes));
        assertTrue(TestSupport.until(() -> codes.size() == 1, 5000));
        pay.verifyPurchaseRecord(pending, callback(codes));
        assertTrue(TestSupport.until(() -> codes.size() == 2, 5000));
        assertEquals(Arrays.asList(1, 1), codes);
        String stored = BillingFileStore.readText("purchases");
        assertTrue(stored, stored.contains("token-pending"));
        assertFalse(stored, stored.contains("token-unknown"));
    }

    @Test
    public void unfinishedPurchaseIsRecoveredOnResume() throws Exception {
        SFRoleData role = new SFRoleData();
        role.setType(2);
        role.setRoleID("r1");
        role.setServerID("1");
        // Submits role data of type 2 for the logged-in user before the recovery runs.
        SFPlatform.getInstance().submit(activity, role);
        // an earlier session created and cached the order, then was gone before Play's result arrived
        SFOrder order = order("gem_300", "cp-recover");
        // Stores the order the way an earlier session would have cached it.
        BillingFileStore.saveText("orders", new JSONArray().put(order.toJSONObject()).toString());
        // Finishes the purchase at the store without going through GooglePay, so GooglePay can
        // only find it later from the store.
        buyAtTheStore(order);

        // Pausing and resuming runs the recovery check, which delivers the success with the cp
        // order id of the cached order.
        controller.pause().resume();
        assertTrue(TestSupport.until(() -> !successes.isEmpty(), 5000));
        assertEquals("cp-recover", successes.get(0).getCpOrderID());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void payWhileAnEarlierPurchaseOfTheProductIsUnconsumedFailsAndOffersTheEarlierOne() throws Exception {
        // Leaves a paid, unconsumed gem_300 purchase at the store, then switches paying off so the
        // new launch would stay unpaid.
        buyAtTheStore(order("gem_300", "cp-earlier"));
        BillingClient.paidForTests = false;
        pay.launchPayment(activity, order("gem_300", "cp-now"));
        assertTrue(TestSupport.until(() -> !failures.isEmpty(), 5000));
        // 2011 is the mapping of billing code 7 in the code table above; a dialog then offers to
        // finish the earlier purchase.
        assertEquals(Collections.singletonList(2011), failures);
        assertEquals(activity.getString(R.string.sf_owned_order_check), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // confirming finishes the earlier purchase
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes the earlier purchase, which is reported by a toast within 5 s.
        assertTrue(TestSupport.until(() -> ShadowToast.showedToast(activity.getString(R.string.sf_owned_order_checked)), 5000));
    }

    @Test
    public void recoveredPurchaseTheServerHasNotVerifiedFailsAndEndsTheCheck() throws Exception {
        SFOrder order = order("gem_300", "cp-unverified");
        buyAtTheStore(order);
        // The server reports the recovered order as unverified, so refresh() fails it with code 1
        // and reports no success.
        server.SfOrderRoutes.markPending(order.getOrderResult().getOrderID());
        pay.refresh(activity);
        assertTrue(TestSupport.until(() -> !failures.isEmpty(), 5000));
        assertEquals(Collections.singletonList(1), failures);
        assertTrue(successes.isEmpty());
        // the check is over: a new pay goes on to the store, where the user leaves it unpaid
        BillingClient.paidForTests = false;
        pay.launchPayment(activity, order("gem_60", "cp-next"));
        // A second failure shows the new pay reached the store instead of being blocked by the
        // earlier check.
        assertTrue(TestSupport.until(() -> failures.size() == 2, 5000));
    }

    @Test
    public void destroyBeforeConnectingIsQuiet() {
        // destroy() on a GooglePay that never initialized must return without throwing.
        new GooglePay().destroy();
    }

    private SFOrder order(String productId, String cpOrderId) throws Exception {
        SFOrder order = new SFOrder();
        order.setProductID(productId);
        order.setCpOrderID(cpOrderId);
        // Attaches a server-created order result, so the order has a real SF order id.
        order.setOrderResult(createOrder(productId, cpOrderId));
        return order;
    }

    /**
     * Completes a purchase straight through a separate BillingConnector; the profile id is the uid
     * and the account id is the SF order id, which is how GooglePay ties the purchase to its user
     * and order.
     */
    private void buyAtTheStore(SFOrder order) throws Exception {
        BillingConnector connector = new BillingConnector();
        connector.connect(activity, null, (r, p) -> { });
        TestSupport.until(connector::isReady, 1000);
        BillingClient client = connector.getBillingClient();
        List<ProductDetails> details = new ArrayList<>();
        // Always queries gem_300, whatever product the order names.
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId("gem_300").setProductType("inapp").build())).build(),
                (r, list) -> details.addAll(list));
        TestSupport.until(() -> !details.isEmpty(), 1000);
        // With the flag on, the billing flow ends as paid.
        BillingClient.paidForTests = true;
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details.get(0)).build()))
                .setObfuscatedProfileId(uid).setObfuscatedAccountId(order.getOrderResult().getOrderID()).build());
    }

    /**
     * Creates the order on the server with device "device" and waits up to 5 s; onFailed adds
     * nothing, so a failure ends in the assertion.
     */
    private SFOrderResult createOrder(String productId, String cpOrderId) throws Exception {
        SFOrder order = new SFOrder();
        order.setProductID(productId);
        order.setCpOrderID(cpOrderId);
        List<SFOrderResult> result = new ArrayList<>();
        OrderApi.createOrder(order, uid, "device", new ResultCallback<SFOrderResult>() {
            @Override
            public void onSuccess(SFOrderResult content) {
                result.add(content);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
        assertTrue(TestSupport.until(() -> !result.isEmpty(), 5000));
        return result.get(0);
    }

    private Purchase purchase(String productId, String profileId) throws Exception {
        // The token is "t-" plus the profile id and the account id is fixed at "SF1"; only the
        // product and profile differ between test purchases.
        return new Purchase(new JSONObject().put("productId", productId).put("purchaseToken", "t-" + profileId)
                .put("obfuscatedAccountId", "SF1").put("obfuscatedProfileId", profileId).toString(), "sig");
    }

    private PurchaseRecord record(String orderId, String token) throws Exception {
        // A stored purchase record for gem_60, owned by the current uid, with the given order id
        // and token.
        return new PurchaseRecord(new JSONObject().put("orderId", orderId).put("accountId", uid).put("productId", "gem_60")
                .put("purchaseToken", token).put("signature", "sig"));
    }

    private static JSONObject order(String orderId, long time) throws Exception {
        // A cached order entry whose orderTime drives the seven-day rule.
        return new JSONObject().put("productId", "gem_60").put("orderTime", time)
                .put("orderResult", new JSONObject().put("orderId", orderId).put("realProductId", "gem_60"));
    }

    private static GooglePay.PayCallback callback(List<Integer> codes) {
        // Records 0 for success and the error code for failure, so a list like [1, 1] means two
        // failures with code 1.
        return new GooglePay.PayCallback() {
            @Override
            public void onSuccess(CheckResult result) {
                codes.add(0);
            }

            @Override
            public void onFailed(int errCode, String message) {
                codes.add(errCode);
            }
        };
    }

    /** The game's SF listener: logs in after init, keeps the payment results. */
    static class Listener implements SFSDKListener {
        public void onInitSuccess() {
            // Starts the login that login() waits for.
            SFPlatform.getInstance().login(SFPlatformImpl.getInstance().getCurrentActivity());
        }

        public void onInitFailed(int code, String msg) {
        }

        public void onLoginSuccess(SFUser user) {
        }

        public void onLoginFailed(int code, String msg) {
        }

        public void onLinkSuccess(SFUser user) {
        }

        public void onLinkFailed(int code, String msg) {
        }

        public void onPaymentSuccess(SFOrder order) {
            successes.add(order);
        }

        public void onPaymentFailed(int code, String msg) {
            failures.add(code);
        }

        public void onExitGame() {
        }

        public void onLogout() {
        }

        public void onDeleted() {
        }
    }
}
