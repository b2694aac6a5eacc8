/*
 * Stand-in for the SF server's order API (/sf/api/order/<rest>), part of the stand-in server: orders live in
 * memory; a verified purchase is reported to the KengSDK server at the order's payNotifyUrl.
 */
package server;

import haxe.ds.StringMap;
import haxe.root.V3Sign;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SfOrderRoutes {
    /** The SF product ids; each is also the Google Play product id (stubs/billing-products.json). */
    static final List<String> PRODUCTS = Arrays.asList("gem_60", "gem_300", "gem_980");
    /** Orders by SDK order id: the order request (SFOrder JSON, uid, ...) plus orderResult, state, purchaseToken. */
    static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong seq = new AtomicLong();

    public static JSONObject handle(String rest, String query, JSONObject body) throws Exception {
        switch (rest) {
            case "create":
                return create(body);
            case "report":
            case "check":
                return ok(new JSONObject().put("checkState", verify(body)));
            case "query":
                JSONObject order = orders.get(body.optString("orderId"));
                return order == null ? fail(1004, "order not found") : ok(order);
            default:
                return null;
        }
    }

    /** Whether an order of this user is paid at the store but not yet verified (pending). */
    public static boolean hasOpenOrder(String uid) {
        for (JSONObject order : orders.values()) {
            if (uid.equals(order.optString("uid")) && "pending".equals(order.optString("state"))) {
                return true;
            }
        }
        return false;
    }

    /** Test hook: the store reports this order's payment as pending (check state 2). */
    public static void markPending(String orderId) throws Exception {
        orders.get(orderId).put("state", "pending");
    }

    private static JSONObject create(JSONObject body) throws Exception {
        String productId = body.optString("productId");
        if (!PRODUCTS.contains(productId)) {
            return fail(1001, "unknown product " + productId);
        }
        if (body.optString("uid").isEmpty()) {
            return fail(1002, "user not logged in");
        }
        String orderId = "SF" + System.currentTimeMillis() + seq.incrementAndGet();
        JSONObject order = new JSONObject(body.toString())
                .put("orderResult", new JSONObject().put("orderId", orderId).put("realProductId", productId))
                .put("orderTime", System.currentTimeMillis())
                .put("state", "created");
        orders.put(orderId, order);
        return ok(order.getJSONObject("orderResult"));
    }

    /** 1 verified, 2 pending, 3 unknown. The first verification of an order notifies the KengSDK server. */
    private static synchronized int verify(JSONObject body) throws Exception {
        JSONObject order = orders.get(body.optString("orderId"));
        if (order == null) {
            return 3;
        }
        if ("pending".equals(order.optString("state"))) {
            return 2;
        }
        String token = body.optString("purchaseToken");
        if (token.isEmpty() || body.optString("signature").isEmpty()
                || !body.optString("productId").equals(order.getJSONObject("orderResult").optString("realProductId"))) {
            return 3;
        }
        if ("paid".equals(order.optString("state"))) {
            return token.equals(order.optString("purchaseToken")) ? 1 : 3;
        }
        for (JSONObject other : orders.values()) {
            if (token.equals(other.optString("purchaseToken"))) {
                return 3;
            }
        }
        order.put("state", "paid").put("purchaseToken", token);
        notifyPaid(order);
        return 1;
    }

    /** The pay notify the SF server sends to the game's server (payNotifyUrl = KengSDK v3 root + third/ns/pay/callback/sofish/<appId>), signed with the app's SF key. */
    private static void notifyPaid(JSONObject order) throws Exception {
        String url = order.optString("payNotifyUrl");
        int at = url.indexOf("/keng/");
        if (at < 0) {
            System.out.println("stand-in server: no KengSDK pay notify url for order " + order);
            return;
        }
        JSONObject notify = new JSONObject()
                .put("orderId", order.getJSONObject("orderResult").getString("orderId"))
                .put("cpOrderId", order.optString("cpOrderId"))
                .put("productId", order.optString("productId"))
                .put("price", order.optInt("price"))
                .put("currency", order.optString("currency"));
        StringMap<Object> fields = new StringMap<Object>();
        for (Iterator<String> it = notify.keys(); it.hasNext(); ) {
            String key = it.next();
            fields.set(key, notify.get(key));
        }
        notify.put(V3Sign.SIGNATURE, V3Sign.getSign(fields, order.optString("appKey")));
        System.out.println("stand-in server pay notify " + url + " -> " + KengRoutes.handle(url.substring(at + 6), null, notify));
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
