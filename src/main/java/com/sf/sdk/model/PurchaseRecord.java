/*
 * Captures the fields of a Google Play purchase needed to verify it later, and converts them to
 * and from JSON so a record can be written out and read back. Identity rests on the order id and
 * purchase token alone, so two records for the same purchase compare equal even if other fields
 * differ.
 */
package com.sf.sdk.model;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * A consumed Google purchase waiting for server verification.
 */
public class PurchaseRecord {
    /**
     * The SDK order id (obfuscatedAccountId).
     */
    private final String orderId;
    /**
     * The uid (obfuscatedProfileId).
     */
    private final String accountId;
    private final String productId;
    private final String purchaseToken;
    private final String signature;

    public PurchaseRecord(Purchase purchase) {
        // Account identifiers can be null when the purchase carries none; both ids then stay null
        // instead of failing.
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        orderId = identifiers == null ? null : identifiers.getObfuscatedAccountId();
        accountId = identifiers == null ? null : identifiers.getObfuscatedProfileId();
        // Only the first product is kept; a purchase listing none gives a null product id.
        productId = purchase.getProducts().isEmpty() ? null : purchase.getProducts().get(0);
        purchaseToken = purchase.getPurchaseToken();
        signature = purchase.getSignature();
    }

    public PurchaseRecord(JSONObject json) {
        // The null fallback keeps a missing key as null rather than an empty string; since
        // toJson's put drops keys whose value is null, a record read back matches the one written.
        orderId = json.optString("orderId", null);
        accountId = json.optString("accountId", null);
        productId = json.optString("productId", null);
        purchaseToken = json.optString("purchaseToken", null);
        signature = json.optString("signature", null);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("orderId", orderId)
                .put("accountId", accountId)
                .put("productId", productId)
                .put("purchaseToken", purchaseToken)
                .put("signature", signature);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PurchaseRecord)) {
            return false;
        }
        PurchaseRecord other = (PurchaseRecord) o;
        // Product id and signature are ignored, matching hashCode, so a set or map holds one
        // record per order id and token pair.
        return Objects.equals(orderId, other.orderId) && Objects.equals(purchaseToken, other.purchaseToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderId, purchaseToken);
    }
}
