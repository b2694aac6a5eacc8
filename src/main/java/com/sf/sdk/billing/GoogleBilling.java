/*
 * Stateless helpers that run on an already connected BillingClient for one-time (INAPP) products:
 * querying product details, launching the purchase flow, querying owned purchases, matching a
 * purchase to the signed-in user and consuming it. The purchase flow tags each purchase with the
 * caller's profile id and the server order id, and findPurchase later matches purchases by that
 * profile id against the current user's uid. Results of the asynchronous calls arrive through the
 * nested callback interfaces rather than as return values. Every method except findPurchase and
 * getResponseCodeName takes the client as a parameter, such as the one from BillingConnector.
 */
package com.sf.sdk.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger;
import com.sf.sdk.platform.SFPlatformImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google BillingClient 操作类
 */
public class GoogleBilling {
    /**
     * Read-only table from response code to name, used only for readable logs.
     */
    private static final Map<Integer, String> responseCodeNames;

    static {
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        map.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "SERVICE_TIMEOUT");
        map.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "FEATURE_NOT_SUPPORTED");
        map.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
        map.put(BillingClient.BillingResponseCode.OK, "OK");
        map.put(BillingClient.BillingResponseCode.USER_CANCELED, "USER_CANCELED");
        map.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE");
        map.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "BILLING_UNAVAILABLE");
        map.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "ITEM_UNAVAILABLE");
        map.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "DEVELOPER_ERROR");
        map.put(BillingClient.BillingResponseCode.ERROR, "ERROR");
        map.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "ITEM_ALREADY_OWNED");
        map.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "ITEM_NOT_OWNED");
        responseCodeNames = Collections.unmodifiableMap(map);
    }


    /**
     * 查找可用的购买信息
     *
     * @param productId productId
     * @param purchases purchases
     * @return 可用的购买信息
     */
    public static Purchase findPurchase(String productId, List<Purchase> purchases) {
        // A null or empty list or an empty product id gives null before the user is even looked
        // up.
        if (purchases == null || purchases.isEmpty() || TextUtils.isEmpty(productId)) {
            return null;
        }

        // Without a signed-in user that has a uid, nothing can be matched, so null is returned.
        SFUser currentUser = SFPlatformImpl.getInstance().getCurrentUser();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            return null;
        }

        String uid = currentUser.getUid();
        for (Purchase p : purchases) {
            AccountIdentifiers identifiers = p.getAccountIdentifiers();
            if (identifiers == null || !TextUtils.equals(uid, identifiers.getObfuscatedProfileId())) {
                continue;
            }
            // The first purchase in list order that belongs to the user, contains the product and
            // is purchased or pending is returned; with a pending match followed by a purchased
            // one, the pending one wins.
            if (p.getProducts().contains(productId)) {
                int state = p.getPurchaseState();
                if (state == Purchase.PurchaseState.PURCHASED || state == Purchase.PurchaseState.PENDING) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * 获取返回码名字
     *
     * @param code code
     * @return name
     */
    public static String getResponseCodeName(int code) {
        // Returns null for any code that is not in the table.
        return responseCodeNames.get(code);
    }

    /**
     * 启动支付流程
     *
     * @param billingClient        BillingClient
     * @param activity             当前 Activity
     * @param obfuscatedProfileId  应用内表示的用户账号 ID
     * @param order                本地生成的订单
     * @param skuDetails           商品信息
     */
    public static void launchBillingFlow(BillingClient billingClient,
                                         Activity activity,
                                         String obfuscatedProfileId,
                                         SFOrder order,
                                         ProductDetails skuDetails) {
        Logger.info("SFSDK", "Google BillingClient launch the billing flow, productId: " + skuDetails.getProductId());

        // Each flow carries exactly one product: its details are wrapped in a single-element list.
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetails)
                .build();

        // The order must already hold its server result, because the order id is read from it
        // here; a null result throws before the flow starts.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params))
                .setObfuscatedProfileId(obfuscatedProfileId)     //用户账号 id
                .setObfuscatedAccountId(order.getOrderResult().getOrderID())  //订单 id
                .setIsOfferPersonalized(true)
                .build();

        // Only whether the flow could start is checked here; the purchase outcome arrives later
        // through the PurchasesUpdatedListener that was set when the client was built.
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.info("SFSDK", "Google BillingClient launch the billing flow successfully, " + "productId: " + skuDetails.getProductId());
        } else {
            String message = result.getDebugMessage();
            Logger.error("SFSDK", "Google BillingClient launch the billing flow failed, "
                    + "productId: " + skuDetails.getProductId() + ", "
                    + "code:" + responseCode + ", "
                    + "message:" + message);
        }
    }

    /**
     * 消耗购买
     *
     * @param billingClient BillingClient
     * @param purchase      购买信息
     * @param callback      消耗回调
     */
    public static void consumePurchase(BillingClient billingClient, Purchase purchase, final ConsumeCallback callback) {
        // Order id and first product id are captured for the log lines written by the asynchronous
        // callback.
        final String orderId = purchase.getOrderId();
        final String productId = purchase.getProducts().get(0);

        Logger.info("SFSDK", "Google BillingClient start consume purchase. " + "productId:" + productId + ", orderId:" + orderId);

        // Consumption is identified by the purchase token alone.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                Logger.debug("SFSDK", "Google BillingClient consume purchase result. purchaseToken:" + purchaseToken);

                // On OK the callback receives the token passed back by the library; any other code
                // reaches onFailed as error code 1, with the response code and debug message put
                // into the message text.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Logger.info("SFSDK", "Google BillingClient consume purchase successfully. "
                            + "productId:" + productId + ", "
                            + "orderId:" + orderId);
                    if (callback != null) {
                        callback.onConsumed(purchaseToken);
                    }
                } else {
                    Logger.error("SFSDK", "Google BillingClient consume purchase failed. "
                            + "code:" + responseCode + ", "
                            + "message:" + billingResult.getDebugMessage() + ", "
                            + "purchaseToken:" + purchaseToken);

                    if (callback != null) {
                        callback.onFailed(1, "[onConsumeResponse(" + responseCode + ")" + billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    /**
     * 查询当前商品的购买情况
     *
     * @param billingClient BillingClient
     * @param callback      回调
     */
    public static void queryPurchases(BillingClient billingClient, final ValueCallback<List<Purchase>> callback) {
        // Only in-app purchases are queried; subscriptions are not part of the result.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                String msg;
                int code = billingResult.getResponseCode();
                // On OK the list is filtered to purchased or pending entries: given one pending,
                // one purchased and one in another state, the callback receives two.
                if (code == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> validPurchases = new ArrayList<Purchase>();
                    for (Purchase p : purchases) {
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                || p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            validPurchases.add(p);
                        }
                    }
                    callback.accept(validPurchases);

                    msg = "Google BillingClient query purchases successfully. purchases: " + purchases;
                } else {
                    // On failure the callback still receives a value, an empty list, so the caller
                    // gets the same result as for no purchases; the response code appears only in
                    // the log.
                    callback.accept(Collections.<Purchase>emptyList());

                    msg = "Google BillingClient query purchases failed. " +
                            "code:" + code +
                            ", message:" + billingResult.getDebugMessage();
                }
                Logger.info("SFSDK", msg);
            }
        });
    }

    /**
     * 查询商品信息
     *
     * @param billingClient BillingClient
     * @param skus          要查询商品的 id 列表
     * @param callback      回调
     */
    public static void queryProductDetails(BillingClient billingClient, List<String> skus, final ProductDetailsCallback callback) {
        // Each id becomes one INAPP product entry in the query.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : skus) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        Logger.info("SFSDK", "Google BillingClient start query product details:" + skus);

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                int code = billingResult.getResponseCode();
                // A non-OK code reports error code 1 with the response code in brackets, followed
                // by the debug message.
                if (code != BillingClient.BillingResponseCode.OK) {
                    Logger.error("SFSDK", "Google BillingClient query product details failed. "
                            + "code:" + code + ", "
                            + "message:" + billingResult.getDebugMessage());

                    if (callback != null) {
                        callback.onFailed(1, "[onProductDetailsResponse(" + code + ")]" + billingResult.getDebugMessage());
                    }
                    return;
                }

                // An OK result with no details is still reported as a failure, so onProductDetails
                // is only called with at least one entry.
                if (productDetailsList.isEmpty()) {
                    Logger.debug("SFSDK", "Google BillingClient query product details is null or empty.");
                    if (callback != null) {
                        callback.onFailed(1, billingResult.getDebugMessage());
                    }
                    return;
                }

                Logger.debug("SFSDK", "Google BillingClient query product details successfully. "
                        + productDetailsList);

                if (callback != null) {
                    callback.onProductDetails(productDetailsList);
                }
            }
        });
    }

    /**
     * Receives the single result of an asynchronous query; queryPurchases uses it for the filtered
     * purchase list.
     */
    public interface ValueCallback<T> {
        void accept(T value);
    }

    /**
     * onConsumed receives the consumed token; consumePurchase only ever passes 1 as errorCode to
     * onFailed.
     */
    public interface ConsumeCallback {
        void onConsumed(String purchaseToken);

        void onFailed(int errorCode, String message);
    }

    /**
     * onProductDetails is only called with a non-empty list; queryProductDetails passes 1 as
     * errorCode in both failure cases.
     */
    public interface ProductDetailsCallback {
        void onProductDetails(List<ProductDetails> details);

        void onFailed(int errorCode, String message);
    }

}
