/*
 * Sends order requests to the SF server through ApiClient.post and turns each JSON reply into a
 * model object for the caller's ResultCallback. Report and check share verify, differing only in
 * the path; both post the same five fields and reduce the reply to a CheckResult. Failures pass
 * through with their code and message unchanged.
 */
package com.sf.sdk.order;

import com.sf.sdk.api.ApiClient;
import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.model.CheckResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order requests to the SF server: create an order, report or re-check a Google purchase, query an order.
 */
public class OrderApi {

    /**
     * The reply carries the SDK order id and the Google Play product id to buy.
     */
    public static void createOrder(SFOrder order, String uid, String deviceId, final ResultCallback<SFOrderResult> callback) throws JSONException {
        // The order's own JSON gets uid and deviceId added; a JSONException while building it
        // reaches the caller before any request is sent.
        JSONObject body = order.toJSONObject().put("uid", uid).put("deviceId", deviceId);
        // Callbacks run on whatever thread ApiClient delivers them; this class does no thread
        // switching.
        ApiClient.post("order/create", body, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(new SFOrderResult(data));
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Reports a consumed purchase for verification and delivery.
     */
    public static void reportOrder(String uid, String orderId, String purchaseToken, String productId, String signature, ResultCallback<CheckResult> callback) {
        // Same body and reply handling as checkOrder; only the server path differs.
        verify("order/report", uid, orderId, purchaseToken, productId, signature, callback);
    }

    /**
     * Verifies a stored purchase again.
     */
    public static void checkOrder(String uid, String orderId, String purchaseToken, String productId, String signature, ResultCallback<CheckResult> callback) {
        verify("order/check", uid, orderId, purchaseToken, productId, signature, callback);
    }

    public static void queryOrder(String uid, String orderId, final ResultCallback<SFOrder> callback) {
        ApiClient.post("order/query", body(uid, orderId, null, null, null), new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(new SFOrder(data));
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    private static void verify(String path, String uid, String orderId, String purchaseToken, String productId, String signature, final ResultCallback<CheckResult> callback) {
        ApiClient.post(path, body(uid, orderId, purchaseToken, productId, signature), new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A reply without checkState counts as 3, so a missing state is treated as unknown
                // or failed rather than verified.
                callback.onSuccess(new CheckResult(data.optInt("checkState", 3)));
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Null values are left out.
     */
    private static JSONObject body(String uid, String orderId, String purchaseToken, String productId, String signature) {
        JSONObject body = new JSONObject();
        try {
            // A null value removes its key instead of storing JSON null, so the server sees the
            // field as absent; for queryOrder only uid and orderId remain.
            body.put("uid", uid).put("orderId", orderId).put("purchaseToken", purchaseToken)
                    .put("productId", productId).put("signature", signature);
        } catch (JSONException ignored) {
            // only thrown for a null name
        }
        return body;
    }
}
