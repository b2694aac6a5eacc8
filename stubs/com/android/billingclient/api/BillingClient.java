// Stand-in for Google Play Billing's BillingClient (5.x-7.x shape). It connects on the main looper, answers product
// queries from the stand-in catalogue billing-products.json (class path, else the file stubs/billing-products.json)
// and answers unpaid: a launched flow ends USER_CANCELED and nothing is owned. Only tests may set paidForTests.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Unlike the real client, this stub never contacts the Play Store. Owned purchases are kept in a
 * static map that every client in the process shares and that is lost when the process ends, and
 * purchase queries for any type but INAPP always come back empty.
 */
public class BillingClient {
    /** For tests only: true makes a launched billing flow a completed purchase, owned until consumed. */
    public static volatile boolean paidForTests = false;

    private static final String TAG = "BillingStandIn";
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static JSONArray catalogue;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * In this stub setup always succeeds on the next main-looper turn and
     * onBillingServiceDisconnected is never called, whereas the real client may fail to bind or
     * may lose the service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * In this stub no purchase screen is shown and the activity is ignored. Only the first product
     * of the params is bought, and isOfferPersonalized is never read.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (paidForTests) {
            synchronized (owned) {
                for (Purchase p : owned.values()) {
                    if (p.getProducts().contains(details.getProductId())) {
                        code = BillingResponseCode.ITEM_ALREADY_OWNED;
                    }
                }
                if (code != BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Purchase purchase = newPurchase(details, params);
                    owned.put(purchase.getPurchaseToken(), purchase);
                    purchases = new ArrayList<>();
                    purchases.add(purchase);
                    code = BillingResponseCode.OK;
                }
            }
        }
        Log.i(TAG, "billing flow for " + details.getProductId() + " ends with code " + code);
        deliver(code, purchases);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private void deliver(final int code, final List<Purchase> purchases) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(new BillingResult(code, code == BillingResponseCode.USER_CANCELED ? "User canceled." : ""), purchases);
                }
            }
        });
    }

    private Purchase newPurchase(ProductDetails details, BillingFlowParams params) {
        try {
            Random random = new Random();
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
            json.put("packageName", context.getPackageName());
            json.put("productId", details.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""));
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            String original = json.toString();
            // The store signs the original JSON; the stand-in's signature is the Base64 SHA-256 of it.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(original.getBytes(StandardCharsets.UTF_8));
            return new Purchase(original, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (owned) {
                code = owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code, code == BillingResponseCode.ITEM_NOT_OWNED ? "Item not owned." : ""), token);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> list = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) {
            synchronized (owned) {
                list.addAll(owned.values());
            }
        }
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onQueryPurchasesResponse(new BillingResult(code, ""), list);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> list = new ArrayList<>();
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        String message = "";
        JSONArray products = ready ? catalogue() : null;
        if (ready && products == null) {
            code = BillingResponseCode.ERROR;
            message = "Product catalogue billing-products.json not found.";
        }
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                if (wanted.productId.equals(product.optString("productId")) && wanted.productType.equals(product.optString("type"))) {
                    list.add(new ProductDetails(product));
                }
            }
        }
        final BillingResult result = new BillingResult(code, message);
        main.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onProductDetailsResponse(result, list);
            }
        });
    }

    private static synchronized JSONArray catalogue() {
        if (catalogue == null) {
            try {
                InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing-products.json");
                if (in == null) {
                    in = new FileInputStream(new File("stubs", "billing-products.json"));
                }
                try {
                    catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "cannot read billing-products.json: " + e);
            }
        }
        return catalogue;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here. The real builder's build throws when pending purchases were not
         * enabled or no listener was set, while this stub accepts a null listener and then drops
         * purchase updates.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Only INAPP is defined in this stub; the real class also has SUBS.
     */
    public @interface ProductType {
        String INAPP = "inapp";
    }
}
