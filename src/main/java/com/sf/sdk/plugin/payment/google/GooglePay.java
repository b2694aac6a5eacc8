/*
 * Runs Google Play Billing purchases for the SDK's payment manager and recovers purchases that
 * earlier sessions left unfinished. launchPayment records the order in ordersById, queries the
 * product, checks for an older owned purchase and then opens the billing flow. The result returns
 * through onPurchasesUpdated, which maps error codes or hands purchases to processPurchases; that
 * consumes each purchased item, reports it to the server and calls finishOrder. Records the server
 * could not confirm go into pendingPurchaseRecords and are checked again later; both that set and
 * ordersById are written to files through the single-thread executor or directly. processingOrder
 * allows one pay at a time, checkingOrders marks a refresh in progress, and two waiting flags let
 * work that needs a connection resume in onConnected.
 */
package com.sf.sdk.plugin.payment.google;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.billing.BillingConnector;
import com.sf.sdk.billing.BillingFileStore;
import com.sf.sdk.billing.GoogleBilling;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.core.SdkContext;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.MessageDialog;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.CheckResult;
import com.sf.sdk.model.PluginParams;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.order.OrderApi;
import com.sf.sdk.payment.PaymentComponent;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.platform.SFPlatformImpl;
import com.sf.sdk.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself both as the purchases listener and as the connection listener whenever it calls
 * billingHelper.connect. Purchase results and connection events therefore both come back to this
 * object.
 */
public class GooglePay implements PaymentComponent, PurchasesUpdatedListener, BillingConnector.ConnectionListener {
    /**
     * If BillingConnector construction throws, the exception is only logged and this field stays
     * null.
     */
    BillingConnector billingHelper;
    /**
     * Holds the pay in progress. While it is non-null, launchPayment and refresh both refuse to
     * start, and isPaying returns true. It is cleared by notifyPayFailed and failProcessingOrder,
     * by finishOrder when the order ids match, and by onConnected just before it relaunches the
     * same order.
     */
    SFOrder processingOrder;
    /**
     * Weak reference, so a finished pay screen can still be collected. Once it is collected,
     * getPayActivity returns null and isNormalPay becomes false.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set when launchPayment finds the client not ready. onConnected then relaunches the stored
     * order, and onConnectionFailed fails it with 2004.
     */
    private volatile boolean payWaitingConnect;
    /**
     * Set by queryProducts while the client is not ready. onConnected clears it and queries
     * pendingProductIds again.
     */
    private volatile boolean restoreWaitingConnect;

    /**
     * True while refresh is recovering purchases, and launchPayment refuses to start during that
     * time. finishOrder, failProcessingOrder, a failed purchase or an empty purchase query clears
     * it.
     */
    private volatile boolean checkingOrders;
    /**
     * Runs the file work (saving orders, restoring the caches) one task after another.
     */
    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
    /**
     * Order ids already reported to analytics as payment success in onPurchasesUpdated. A second
     * OK update for the same order does not report it twice.
     */
    private final List<String> checkedOrderIds = new ArrayList<String>();
    /**
     * Only the latest id list asked for before connecting is kept. A later call overwrites an
     * earlier one.
     */
    private volatile List<String> pendingProductIds;
    /**
     * Purchase records whose server check has not settled, mirrored in the "purchases" file by
     * savePurchases. A copy-on-write set lets savePurchases iterate it while network callbacks add
     * or remove records.
     */
    final Set<PurchaseRecord> pendingPurchaseRecords = new CopyOnWriteArraySet<>();
    final ConcurrentHashMap<String, SFOrder> ordersById = new ConcurrentHashMap<>();
    /**
     * Filled from launchPayment and queryProducts results, and emptied by restore.
     */
    private final ConcurrentHashMap<String, ProductDetails> productDetailsById = new ConcurrentHashMap<>();

    /**
     * Only touched on the main thread, because showProgress and dismissProgress repost themselves
     * there when called elsewhere.
     */
    private ProgressDialog progressDialog;


    public GooglePay() {
        try {
            billingHelper = new BillingConnector();
        } catch (Exception exception) {
            Logger.info("SFSDK", "Init GooglePay failed with exception:" + exception.getMessage(), exception);
        }
    }

    @Override
    public String getName() {
        return "google";
    }

    /**
     * Starts the billing connection at plugin start, so a later launchPayment can usually skip the
     * connect-and-wait path. The name and parameters are not used.
     */
    @Override
    public void initialize(Context context, String name, PluginParams pluginParams) {
        billingHelper.connect(context, this, this);
    }

    /**
     * Clears the product cache through restore before disconnecting the client.
     */
    @Override
    public void destroy() {
        restore();
        billingHelper.disconnect();
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void restore() {
        productDetailsById.clear();
    }

    /**
     * Checks that the billing library class can be loaded. Catching Throwable means linkage
     * errors, not just ClassNotFoundException, also count as unavailable.
     */
    @Override
    public boolean isAvailable() {
        try {
            Class.forName("com.android.billingclient.api.BillingClient");
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in this order: the activity is alive, a user is logged in, no pay is in progress,
     * and no recovery check is running. Only the last of these shows the user a toast. After that,
     * the call either waits for a connection or queries the product.
     */
    @Override
    public void launchPayment(final Activity activity, final SFOrder sfOrder) {
        Logger.info("SFSDK", "GooglePay pay start...");
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        final SFUser user = SFPlatformImpl.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        // Returns without any failure callback, so the order already in progress is left
        // untouched.
        if (processingOrder != null) {
            Logger.warn("SFSDK", "Google pay canceled, a pay task already in process. productId:" + sfOrder.getProductID());
            return;
        }

        if (checkingOrders) {
            Logger.warn("SFSDK", "Google pay now is checking order, please retry later.");
            Toast.makeText(activity, getResString("R.string.sf_pay_checking"), Toast.LENGTH_LONG).show();
            return;
        }

        // Stored before the readiness check so that onConnected can find both the order and the
        // activity when it retries.
        processingOrder = sfOrder;
        activityRef = new WeakReference<>(activity);

        // Not ready yet. onConnected will set processingOrder back to null and call launchPayment
        // again with the same order, so every guard above runs a second time.
        if (!billingHelper.isReady()) {
            Logger.info("SFSDK", "Google BillingClient is not ready. connect first, and pay will be called after connected");
            payWaitingConnect = true;
            billingHelper.connect(activity, this, this);
            return;
        }
        payWaitingConnect = false;

        // The billing product id comes from the order result's real product id, not from
        // getProductID, which is used only in the log above.
        String productId = sfOrder.getOrderResult().getRealProductID();
        Logger.info("SFSDK", "Google pay begin, productId:" + productId);

        // Stored and persisted before the purchase starts. When a purchase is consumed, its
        // account id is looked up in ordersById, so this entry is what links the purchase back to
        // the order.
        cacheOrder(sfOrder);

        List<String> productIds = new ArrayList<>();
        productIds.add(productId);

        GoogleBilling.queryProductDetails(billingHelper.getBillingClient(), productIds, new GoogleBilling.ProductDetailsCallback() {
            @Override
            public void onProductDetails(List<ProductDetails> productDetailsList) {
                // Only one id was queried, so only the first detail is used and cached.
                ProductDetails productDetails = productDetailsList.get(0);
                productDetailsById.put(productDetails.getProductId(), productDetails);
                startPurchase(activity, productDetails);

                // Also re-verifies every record left in the "purchases" file. This is separate
                // from the purchase being started.
                restorePurchases();
            }

            @Override
            public void onFailed(int code, String message) {
                // notifyPayFailed also clears processingOrder, so the user can try again.
                notifyPayFailed(code, message);
            }
        });
    }

    private String extractAccountId(Purchase purchase) {
        AccountIdentifiers identifiers = purchase == null ? null : purchase.getAccountIdentifiers();
        return identifiers == null ? null : identifiers.getObfuscatedAccountId();
    }

    /**
     * Clears the pay state before calling the manager. A listener that immediately starts another
     * pay is then not rejected by the processingOrder guard.
     */
    private void notifyPayFailed(int code, String message) {
        processingOrder = null;
        PaymentManager.getInstance().onPaymentFailed(code, message);
    }

    /**
     * Before opening the purchase UI, this looks for an unconsumed purchase of the same product
     * that carries a local order id. If one exists, the current pay fails with 2011 and the user is
     * offered completion of that earlier purchase.
     */
    private void startPurchase(final Activity activity, final ProductDetails details) {
        // The connection can drop between launchPayment and the product-details callback, so
        // readiness is checked again. 2004 is the same code onPurchasesUpdated uses for
        // SERVICE_DISCONNECTED.
        if (!billingHelper.isReady()) {
            Logger.error("SFSDK", "Sdk check before pay failed: Google BillingClient is not ready.");
            failProcessingOrder(2004);
            return;
        }

        GoogleBilling.queryPurchases(billingHelper.getBillingClient(), new GoogleBilling.ValueCallback<List<Purchase>>() {
            @Override
            public void accept(List<Purchase> purchases) {
                // An owned purchase without an account id does not block the pay. Only one that
                // carries a local order id leads to the 2011 path.
                final Purchase purchase = GoogleBilling.findPurchase(details.getProductId(), purchases);
                if (purchase != null && !TextUtils.isEmpty(extractAccountId(purchase))) {
                    // The failure callback and the dialog opened in checkLastPurchase are both run
                    // on the main thread.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // 2011: the product is already owned
                            notifyPayFailed(2011, null);
                            checkLastPurchase(activity, purchase);
                        }
                    });
                    return;
                }

                // The user id is passed to launchBillingFlow. If it is empty, the flow is not
                // opened and only a toast is shown.
                final String userId = getUserId();
                if (TextUtils.isEmpty(userId)) {
                    AppUtils.showToast(activity, "R.string.sf_user_not_login");
                    return;
                }

                Logger.info("SFSDK", "Sdk check before pay: no history unconsumed purchase order");
                // The outcome arrives later through onPurchasesUpdated, because this object was
                // given as the purchases listener in connect.
                GoogleBilling.launchBillingFlow(billingHelper.getBillingClient(), activity, userId, processingOrder, details);
            }
        });
    }

    /**
     * A pending purchase only produces an informational dialog. Otherwise the user is asked to
     * confirm. On confirm, the purchase is consumed and reported, its order is fetched into
     * ordersById, and finishOrder reports success to the payment manager for that earlier order.
     */
    private void checkLastPurchase(final Activity activity, final Purchase purchase) {
        final String localOrderId = extractAccountId(purchase);
        if (TextUtils.isEmpty(localOrderId)) {
            return;
        }

        // A pending purchase cannot be consumed yet, so the user is only told about it and nothing
        // else is changed.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Logger.warn("SFSDK", "The last paying order state is pending. productId:" + purchase.getProducts().get(0) +
                    "; state:" + purchase.getPurchaseState() + "; orderId:" + purchase.getOrderId() + ";local orderId:" + localOrderId);
            new MessageDialog(activity, getResString("R.string.sf_pending_order_checked")).showWithOptions(false, true);
            return;
        }

        Logger.info("SFSDK", "Check a last paying order, just call back to game pay failed. and to check last paying order.");
        MessageDialog dialog = new MessageDialog(activity, getResString("R.string.sf_owned_order_check"));
        dialog.setListener(new MessageDialog.Listener() {
            @Override
            public void onConfirm() {
                // The chain is consumePurchase, then reportPurchase, then verifyPurchaseRecord if
                // needed. Only its final outcome reaches this callback.
                consumePurchase(purchase, new PayCallback() {
                    @Override
                    public void onSuccess(final CheckResult result) {
                        Logger.info("SFSDK", "Sdk check before pay success, the last payment complete. orderId:" + localOrderId);
                        String accountId = getUserId();
                        if (TextUtils.isEmpty(accountId)) {
                            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                            accountId = identifiers == null ? null : identifiers.getObfuscatedProfileId();
                        }
                        // fetchOrder puts the server's order into ordersById, or falls back to the
                        // cached entry. finishOrder relies on that entry to report the success.
                        fetchOrder(accountId, localOrderId, new SFResultListener<SFOrder>() {
                            @Override
                            public void onResult(SFOrder order) {
                                AppUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // report is true, so the payment manager receives a
                                        // success for the earlier order, even though the current
                                        // pay was already failed with 2011.
                                        finishOrder(extractAccountId(purchase), true);
                                        AppUtils.showToast(activity, "R.string.sf_owned_order_checked");
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Logger.info("SFSDK", "Sdk check before pay failed, the last payment complete failed, orderId:" + localOrderId);
                        AppUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Needed here because consumePurchase only dismisses the progress
                                // dialog on a consume failure. A failed report or verify reaches
                                // this point with the dialog still showing.
                                dismissProgress();
                                AppUtils.showToast(activity, "R.string.sf_owned_order_checked_failed");
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
                Logger.warn("SFSDK", "Sdk check before pay canceled");
            }
        });
        dialog.show();
    }

    /**
     * Shows progress, then consumes the purchase. On success it finds the matching order for
     * analytics and reports the purchase to the server, passing the callback through. On a consume
     * failure it dismisses progress and forwards the code.
     */
    private void consumePurchase(final Purchase purchase, final PayCallback callback) {
        showProgress();
        GoogleBilling.consumePurchase(billingHelper.getBillingClient(), purchase, new GoogleBilling.ConsumeCallback() {
            @Override
            public void onConsumed(String type) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String localOrderId = extractAccountId(purchase);
                        // The order is chosen like this. If processingOrder has id "A" and the
                        // purchase's local id is "A", processingOrder is used. If the local id is
                        // "B", ordersById.get("B") is used. If the local id is null, no order is
                        // used and the analytics report is skipped.
                        SFOrderResult orderResult = processingOrder == null ? null : processingOrder.getOrderResult();
                        final SFOrder order = orderResult != null && TextUtils.equals(localOrderId, orderResult.getOrderID()) ?
                                processingOrder : localOrderId == null ? null : ordersById.get(localOrderId);
                        if (order != null) {
                            AnalyticsManager.getInstance().reportConsumeSuccess(order);
                        }

                        // Whatever reportPurchase and its verify fallback decide is forwarded to
                        // the same callback.
                        reportPurchase(new PurchaseRecord(purchase), callback);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        callback.onFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * Sends the purchase to the server for confirmation. A confirmed result goes to the callback
     * on the main thread, and anything else goes through verifyPurchaseRecord.
     */
    private void reportPurchase(final PurchaseRecord purchaseRecord, final PayCallback callback) {
        final String userId = getUserId();
        String orderId = purchaseRecord.getOrderId();

        // If any of the four fields is empty, only the progress dialog is dismissed. The callback
        // is not invoked at all.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchaseRecord.getProductId()) ||
                TextUtils.isEmpty(purchaseRecord.getPurchaseToken()) || TextUtils.isEmpty(purchaseRecord.getSignature())) {
            dismissProgress();
            return;
        }

        // The report uses the logged-in user id. A failed report or a state other than verified
        // falls back to verifyPurchaseRecord, which keeps the record for later.
        OrderApi.reportOrder(userId, orderId, purchaseRecord.getPurchaseToken(),
                purchaseRecord.getProductId(), purchaseRecord.getSignature(), new ResultCallback<CheckResult>() {
                    @Override
                    public void onSuccess(final CheckResult result) {
                        // The result is handled on the main thread, because callbacks such as
                        // finishOrder and the toasts touch dialogs.
                        AppUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info("SFSDK", "Sdk complete order success. checkState:" + result.getCheckState());
                                // State 2 means not verified and 3 unknown, so verify again
                                if (result.getCheckState() == 2 || result.getCheckState() == 3) {
                                    Logger.error("SFSDK", "Sdk complete order success. But check state is " + result.getCheckState() + ", please contact us.");
                                    verifyPurchaseRecord(purchaseRecord, callback);
                                } else {
                                    callback.onSuccess(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Logger.error("SFSDK", "Sdk complete order failed. code:" + code + ", message:" + message);
                        // Called from the network callback's own thread. verifyPurchaseRecord
                        // first stores the record, so it survives if this check also fails.
                        verifyPurchaseRecord(purchaseRecord, callback);
                    }
                });
    }

    /**
     * Calls the listener exactly once. On success it passes the server's order, caching it when
     * non-null. A successful call that returns null passes null without falling back to the cache.
     * On failure it passes the cached entry, which can also be null.
     */
    private void fetchOrder(final String userID, final String orderId, final SFResultListener<SFOrder> listener) {
        OrderApi.queryOrder(userID, orderId, new ResultCallback<SFOrder>() {
            @Override
            public void onSuccess(SFOrder order) {
                if (order != null) {
                    ordersById.put(orderId, order);
                }

                listener.onResult(order);
            }

            @Override
            public void onFailed(int code, String message) {
                // A null orderId gives null directly, because ConcurrentHashMap.get(null) would
                // throw.
                listener.onResult(orderId == null ? null : ordersById.get(orderId));
            }
        });
    }

    /**
     * Completes one local order. It dismisses progress, ends any recovery check and reports
     * purchase success to analytics. If report is true, it also reports payment success to the
     * manager. It then clears processingOrder only on an id match, and drops the order from the
     * cache and the file.
     */
    private void finishOrder(String localOrderId, boolean report) {
        dismissProgress();
        if (checkingOrders) {
            checkingOrders = false;
        }

        // Without a cached order, nothing is reported, but the flags and cache are still cleaned
        // up below.
        SFOrder order = localOrderId == null ? null : ordersById.get(localOrderId);
        if (order != null && order.getOrderResult() != null) {
            AnalyticsManager.getInstance().reportPurchaseSuccess(order);
            if (report) {
                PaymentManager.getInstance().onPaymentSuccess(order);
            }
        }

        // isNormalPay is false on the recovery path started by refresh, so only a log line marks
        // the outcome there.
        if (!isNormalPay()) {
            Logger.info("SFSDK", "Sdk check failed order. pay success. ");
        }
        // processingOrder is cleared only when ids match. For example, if the pay in progress is
        // "A", recovering old order "B" with finishOrder("B") leaves pay "A" in place.
        SFOrderResult orderResult = processingOrder == null ? null : processingOrder.getOrderResult();
        if (orderResult != null && TextUtils.equals(localOrderId, orderResult.getOrderID())) {
            processingOrder = null;
        }

        // The file rewrite runs on fileExecutor, so it queues behind cacheOrder's saves and
        // refresh's restores instead of overlapping them.
        if (!TextUtils.isEmpty(localOrderId)) {
            ordersById.remove(localOrderId);
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveOrders();
                }
            });
        }
    }

    /**
     * Ends the current attempt with an SDK error code. The manager is told only for a user-started
     * pay. During recovery the state is cleared without a callback.
     */
    private void failProcessingOrder(int paymentError) {
        dismissProgress();
        if (checkingOrders) {
            checkingOrders = false;
        }

        if (isNormalPay()) {
            notifyPayFailed(paymentError, null);
        } else {
            processingOrder = null;
            Logger.error("SFSDK", "Sdk check failed order. pay failed.");
        }
    }

    /**
     * Stores the record and writes the file before contacting the server, so the record is kept if
     * the process dies mid-check. The check uses the record's own account id, not the current
     * user. State 1 reports success and refreshes analytics. States 2 and 3 fail with 1. Any other
     * state invokes no callback.
     */
    final void verifyPurchaseRecord(final PurchaseRecord purchaseRecord, final PayCallback callback) {
        pendingPurchaseRecords.add(purchaseRecord);
        // Runs on the caller's thread, not on fileExecutor.
        savePurchases();

        final String userID = purchaseRecord.getAccountId();
        final String orderId = purchaseRecord.getOrderId();
        OrderApi.checkOrder(userID, orderId, purchaseRecord.getPurchaseToken(),
                purchaseRecord.getProductId(), purchaseRecord.getSignature(), new ResultCallback<CheckResult>() {
                    @Override
                    public void onSuccess(final CheckResult code) {
                        final int value = code.getCheckState();
                        Logger.info("SFSDK", "Sdk complete order check success. checkState:" + value);
                        AppUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (value) {
                                    case 2:
                                    case 3:
                                        callback.onFailed(1, null);
                                        break;
                                    case 1:
                                        callback.onSuccess(code);
                                        // The fetch only feeds the recheck analytics report. The
                                        // callback has already been given the result.
                                        fetchOrder(userID, orderId, new SFResultListener<SFOrder>() {
                                            @Override
                                            public void onResult(SFOrder order) {
                                                if (order != null && order.getOrderResult() != null) {
                                                    AnalyticsManager.getInstance().reportRecheckOrder(order);
                                                }
                                            }
                                        });
                                        break;
                                }
                            }
                        });

                        // State 2 keeps the record stored for a later check
                        if (value != 2) {
                            // Any state other than 2, including states 1 and 3 and unrecognised
                            // ones, removes the record and rewrites the file.
                            pendingPurchaseRecords.remove(purchaseRecord);
                            savePurchases();
                        }
                    }

                    @Override
                    public void onFailed(final int code, final String message) {
                        Logger.error("SFSDK", "Sdk complete order check failed. code:" + code + ", message:" + message);
                        AppUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(code, message);
                            }
                        });
                        // On a network failure the record stays in the set, and the file is
                        // rewritten with it included.
                        savePurchases();
                    }
                });
    }

    /**
     * Handles each purchase by state. A purchased item is consumed and reported, then finishOrder
     * runs with report true. A pending item shows a notice during a user-started pay and ends the
     * check during recovery. Other states are skipped. Both onPurchasesUpdated and refresh use
     * this method.
     */
    private void processPurchases(final List<Purchase> purchases) {
        Logger.info("SFSDK", "Start process purchases: " + purchases.size() + " purchase(s)");

        try {
            for (final Purchase purchase : purchases) {
                AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                // Used only in the log lines. The success path reads the account id again through
                // extractAccountId.
                final String capturedId = identifiers == null ? null : identifiers.getObfuscatedAccountId();
                Logger.info("SFSDK", "Begin to process purchase:" + purchase.getProducts().get(0) + "; state:" + purchase.getPurchaseState() +
                        "; orderId:" + purchase.getOrderId() + ";local orderId:" + capturedId);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consumePurchase(purchase, new PayCallback() {
                        @Override
                        public void onSuccess(CheckResult code) {
                            Logger.info("SFSDK", "Sdk process purchase consume success. The orderId:" + capturedId);
                            finishOrder(extractAccountId(purchase), true);
                        }

                        @Override
                        public void onFailed(int errCode, String message) {
                            Logger.error("SFSDK", "Sdk process purchase consume failed. The orderId:" + capturedId);
                            dismissProgress();
                            // Clears the recovery flag directly, then notifies the manager of the
                            // failure even when no user-started pay is running.
                            checkingOrders = false;
                            notifyPayFailed(errCode, message);
                        }
                    });
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // The notice appears only if the pay activity is still alive.
                    if (isNormalPay()) {
                        Activity activity = getPayActivity();
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            String resString = getResString("R.string.sf_pending_order_checked_normal");
                            new MessageDialog(activity, resString).showWithOptions(false, true);
                        }
                    } else {
                        Logger.info("SFSDK", "You have a pending order. Google orderId:" + purchase.getOrderId());
                        // failRecovery ends the check with 2001. Because isNormalPay is false
                        // here, failProcessingOrder only clears state and logs.
                        failRecovery();
                    }
                }
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so one exception skips the remaining purchases and
            // ends the check through failRecovery.
            e.printStackTrace();
            failRecovery();
        }
    }

    /**
     * Looks up a string resource by its key name through AppUtils, using the SDK's global context.
     */
    private String getResString(String key) {
        return AppUtils.getStringRes(SdkContext.getContext(), key);
    }

    /**
     * Orders without a result or order id are neither cached nor saved. Otherwise the entry is
     * added and the whole "orders" file is rewritten on fileExecutor.
     */
    private void cacheOrder(SFOrder order) {
        SFOrderResult orderResult = order.getOrderResult();
        if (orderResult == null || TextUtils.isEmpty(orderResult.getOrderID())) {
            return;
        }
        ordersById.put(orderResult.getOrderID(), order);
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveOrders();
            }
        });
    }

    /**
     * Refills ordersById from the "orders" file, which holds a JSON array of orders. Entries that
     * are too old or have no order id are skipped. The file itself is not rewritten here.
     */
    private void restoreCachedOrders() {
        try {
            String ordersJson = BillingFileStore.readText("orders");
            if (TextUtils.isEmpty(ordersJson)) {
                return;
            }
            long now = System.currentTimeMillis();
            JSONArray jsonArray = new JSONArray(ordersJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                SFOrder order = new SFOrder(json);
                // The limit is 7 * 24 * 3600 * 1000 = 604,800,000 ms. An order from 8 days ago,
                // 691,200,000 ms, is skipped. An order from 6 days ago is loaded.
                if (now - order.getOrderTime() > 7 * 24 * 3600 * 1000L) {
                    continue;
                }

                SFOrderResult orderResult = order.getOrderResult();
                if (orderResult == null || TextUtils.isEmpty(orderResult.getOrderID())) {
                    continue;
                }

                ordersById.put(orderResult.getOrderID(), order);
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so one unreadable entry stops loading any entries
            // after it.
            e.printStackTrace();
        }
    }

    /**
     * Re-verifies every record in the "purchases" file. Each verifyPurchaseRecord adds the record
     * back into pendingPurchaseRecords and rewrites the file before its server check.
     */
    private void restorePurchases() {
        try {
            String purchaseJson = BillingFileStore.readText("purchases");
            if (TextUtils.isEmpty(purchaseJson)) {
                return;
            }
            JSONArray array = new JSONArray(purchaseJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                final PurchaseRecord record = new PurchaseRecord(json);
                verifyPurchaseRecord(record, new PayCallback() {
                    @Override
                    public void onSuccess(CheckResult code) {
                        // report is false, so only analytics hear of the success and the payment
                        // manager is not called. The record's order id is the key into ordersById.
                        finishOrder(record.getOrderId(), false);
                    }

                    @Override
                    public void onFailed(int errCode, String message) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reposts itself to the main thread when called elsewhere. It drops the reference even if the
     * dialog is no longer showing, and swallows any exception from dismissing, so the cleanup
     * paths that call it keep going.
     */
    final void dismissProgress() {
        if (!isMainThread()) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
            return;
        }

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a progress dialog only on the main thread and only while the pay activity is alive.
     * When there is no such activity, for example during a recovery without a pay screen, no
     * dialog appears.
     */
    private void showProgress() {
        if (!isMainThread()) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            return;
        }

        Activity activity = getPayActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.show();
        }
    }

    /**
     * Only a pay waiting for the connection is failed, with 2004. A product query waiting on
     * restoreWaitingConnect keeps its flag.
     */
    @Override
    public void onConnectionFailed() {
        if (payWaitingConnect) {
            payWaitingConnect = false;
            failProcessingOrder(2004);
        }
    }

    /**
     * Resumes whatever was waiting for the connection. Both a waiting pay and a waiting product
     * query can be served by one connection event.
     */
    @Override
    public void onConnected(BillingClient billingClient) {
        if (payWaitingConnect) {
            payWaitingConnect = false;
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SFOrder order = processingOrder;
                    // Cleared first so the relaunch passes launchPayment's "already in process"
                    // guard. If the activity has been collected, launchPayment returns at its
                    // first check and the order is simply dropped.
                    processingOrder = null;
                    launchPayment(getPayActivity(), order);
                }
            });
        }

        if (restoreWaitingConnect) {
            restoreWaitingConnect = false;
            queryProducts(pendingProductIds);
        }
    }

    @Override
    public boolean isPaying() {
        return processingOrder != null;
    }

    /**
     * Returns null when no pay has started or the activity has been collected.
     */
    private Activity getPayActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Returns the current user's uid, or null when nobody is logged in.
     */
    final String getUserId() {
        SFUser user = SFPlatformImpl.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /**
     * True only when the calling thread is the main looper's thread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Starts recovery of unfinished purchases unless a pay or a check is already running. It
     * reloads cached orders and stored records on fileExecutor, and queries owned purchases for
     * processPurchases.
     */
    @Override
    public void refresh(Activity activity) {
        if (processingOrder != null) {
            Logger.warn("SFSDK", "Sdk check orders ignored, now is paying.");
            return;
        }

        if (checkingOrders) {
            Logger.warn("SFSDK", "Sdk check orders ignored, now is checking");
            return;
        }

        // Only a connection is requested here, and no waiting flag is set, so the check is not
        // retried automatically when the connection comes up.
        if (!billingHelper.isReady()) {
            Logger.info("SFSDK", "The Google billingClient not ready, connect first and ignore this checking.");
            billingHelper.connect(activity, this, this);
            return;
        }

        // Set before both tasks start. It is cleared by finishOrder, failProcessingOrder, a failed
        // consume, or an empty query result.
        checkingOrders = true;

        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                restoreCachedOrders();
                restorePurchases();
            }
        });

        // The query is started without waiting for the executor task above. The two run
        // independently of each other.
        GoogleBilling.queryPurchases(billingHelper.getBillingClient(), new GoogleBilling.ValueCallback<List<Purchase>>() {
            @Override
            public void accept(List<Purchase> purchases) {
                if (purchases == null || purchases.isEmpty()) {
                    checkingOrders = false;
                    Logger.warn("SFSDK", "Sdk check orders: no purchases need recover.");
                } else {
                    processPurchases(purchases);
                }
            }
        });
    }

    /**
     * Tells a user-started pay apart from recovery. It is true only when both a pay activity and
     * processingOrder exist, and it logs whichever one is missing.
     */
    private boolean isNormalPay() {
        Activity activity = getPayActivity();
        if (activity == null) {
            Logger.info("SFSDK", "Sdk pay activity is null. check in isNormalPay");
        }
        if (processingOrder == null) {
            Logger.info("SFSDK", "Sdk processingOrder is null. check in isNormalPay");
        }
        return activity != null && processingOrder != null;
    }

    private void failRecovery() {
        failProcessingOrder(2001);
    }

    /**
     * Rewrites the whole "orders" file from the current map. The map's value view is weakly
     * consistent, so concurrent puts or removes do not break the iteration.
     */
    private void saveOrders() {
        try {
            Collection<SFOrder> orders = ordersById.values();
            JSONArray array = new JSONArray();

            for (SFOrder order : orders) {
                array.put(order.toJSONObject());
            }

            BillingFileStore.saveText("orders", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole "purchases" file from the set. An empty set writes "[]", which
     * restorePurchases reads as zero records.
     */
    final void savePurchases() {
        try {
            JSONArray array = new JSONArray();
            for (PurchaseRecord record : pendingPurchaseRecords) {
                array.put(record.toJson());
            }

            BillingFileStore.saveText("purchases", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of the billing flow started in startPurchase. A non-OK code goes to
     * analytics and is mapped to an SDK failure code. An OK result with purchases goes to
     * processPurchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
        final int code = billingResult.getResponseCode();
        final String message = billingResult.getDebugMessage();
        Logger.info("SFSDK", "Sdk onPurchasesUpdated: responseCode:" + code + "; message:" + message);
        if (code != BillingClient.BillingResponseCode.OK) {
            // The analytics message is prefixed with the bracketed response-code name. For
            // example, a user cancel becomes "[" plus that code's name plus "]" followed by the
            // debug message.
            final String extraMessage = "[" + GoogleBilling.getResponseCodeName(code) + "]" + message;
            AnalyticsManager.getInstance().reportPaymentFailed(processingOrder, code, extraMessage);
        }
        // The mapping is 2005 for user cancel, 2006 for service unavailable, 2007 for billing
        // unavailable, 2008 for item unavailable, and 2009 for developer error. It continues with
        // 2010 for error, 2011 for already owned, 2012 for not owned, 2002 for timeout, 2003 for
        // unsupported feature, and 2004 for disconnected. An unknown code, or OK with no
        // purchases, gives 2001.
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null && !purchases.isEmpty()) {
                    processPurchases(purchases);

                    // processPurchases has already been called, but its consume finishes
                    // asynchronously, so processingOrder is usually still set here.
                    SFOrderResult orderResult = processingOrder == null ? null : processingOrder.getOrderResult();
                    if (orderResult != null && !checkedOrderIds.contains(orderResult.getOrderID())) {
                        checkedOrderIds.add(orderResult.getOrderID());
                        // The same object is normally held in ordersById. Its order time is what
                        // restoreCachedOrders compares against the 7-day limit.
                        processingOrder.setOrderTime(System.currentTimeMillis());
                        AnalyticsManager.getInstance().reportPaymentSuccess(processingOrder);
                    }
                    return;
                } else {
                    Logger.info("SFSDK", "Sdk onPurchasesUpdated: purchases is null or empty");
                    notifyPayFailed(2001, message);
                    return;
                }
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.debug("SFSDK", "Sdk onPurchasesUpdated: Transaction was canceled by the user.");
                notifyPayFailed(2005, message);
                return;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Logger.debug("SFSDK", "Sdk onPurchasesUpdated: The service is currently unavailable.");
                notifyPayFailed(2006, message);
                return;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Logger.debug("SFSDK", "Sdk onPurchasesUpdated: A user billing error occurred during processing.");
                notifyPayFailed(2007, message);
                return;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Logger.debug("SFSDK", "Sdk onPurchasesUpdated: The requested product is not available for purchase.");
                notifyPayFailed(2008, message);
                return;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                notifyPayFailed(2009, message);
                Logger.error("SFSDK", "Sdk onPurchasesUpdated: Error resulting from incorrect usage of the API.");
                return;
            case BillingClient.BillingResponseCode.ERROR:
                notifyPayFailed(2010, message);
                Logger.error("SFSDK", "Sdk onPurchasesUpdated: Fatal error during the API action.");
                return;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger.warn("SFSDK", "Sdk onPurchasesUpdated: The purchase failed because the item is already owned.");
                notifyPayFailed(2011, message);
                return;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Logger.warn("SFSDK", "Sdk onPurchasesUpdated: Requested action on the item failed since it is not owned by the user.");
                notifyPayFailed(2012, message);
                return;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                Logger.debug("SFSDK", "Sdk onPurchasesUpdated: The request has reached the maximum timeout before Google Play responds.");
                notifyPayFailed(2002, message);
                return;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Logger.debug("SFSDK", "Sdk onPurchasesUpdated: The requested feature is not supported by the Play Store on the current device.");
                notifyPayFailed(2003, message);
                return;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                Logger.debug("SFSDK", "Sdk onPurchasesUpdated: The app is not connected to the Play Store service via the Google Play Billing Library.");
                notifyPayFailed(2004, message);
                return;
            default:
                Logger.error("SFSDK", "Sdk onPurchasesUpdated unknown type error.");
                notifyPayFailed(2001, message);
        }
    }

    /**
     * Looks up product details and hands the platform a converted list. Null or empty input is
     * ignored. If the client is not ready, the ids are kept for onConnected; no connect call is
     * made here.
     */
    @Override
    public void queryProducts(List<String> pIds) {
        if (pIds == null || pIds.isEmpty()) {
            return;
        }

        if (!billingHelper.isReady()) {
            pendingProductIds = pIds;
            restoreWaitingConnect = true;
            return;
        }
        restoreWaitingConnect = false;

        final long start = SystemClock.elapsedRealtime();
        GoogleBilling.queryProductDetails(billingHelper.getBillingClient(), pIds, new GoogleBilling.ProductDetailsCallback() {
            @Override
            public void onProductDetails(List<ProductDetails> detailsList) {
                List<SFProductDetails> targetList = new ArrayList<>(detailsList.size());
                for (ProductDetails details : detailsList) {
                    productDetailsById.put(details.getProductId(), details);

                    SFProductDetails target = new SFProductDetails();
                    String type = details.getProductType();

                    // Details of a type other than "inapp" or "subs", or with no offer data, are
                    // skipped and left out of the platform list.
                    long priceAmountMicros = 0;
                    if ("inapp".equalsIgnoreCase(type)) {
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                        if (offerDetails == null) {
                            continue;
                        }

                        target.setCurrency(offerDetails.getPriceCurrencyCode());
                        priceAmountMicros = offerDetails.getPriceAmountMicros();
                    } else if ("subs".equalsIgnoreCase(type)) {
                        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = details.getSubscriptionOfferDetails();
                        if (offerDetailsList == null || offerDetailsList.isEmpty()) {
                            continue;
                        }

                        // For subscriptions, price and currency come from the first pricing phase
                        // of the first offer only.
                        List<ProductDetails.PricingPhase> pricingPhaseList = offerDetailsList.get(0).getPricingPhases().getPricingPhaseList();
                        if (pricingPhaseList.isEmpty()) {
                            continue;
                        }

                        ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
                        target.setCurrency(pricingPhase.getPriceCurrencyCode());
                        priceAmountMicros = pricingPhase.getPriceAmountMicros();
                    } else {
                        continue;
                    }

                    // Converts micros to currency units as a float. For example, 4,990,000 micros
                    // / 1,000,000 = 4.99.
                    target.setPrice(priceAmountMicros / 1000000F);
                    target.setProductId(details.getProductId());
                    target.setProductType(details.getProductType());
                    target.setName(details.getName());
                    target.setTitle(details.getTitle());
                    target.setDescription(details.getDescription());

                    targetList.add(target);
                }
                // The platform's product list is replaced even when every detail was skipped and
                // the list is empty.
                SFPlatformImpl.getInstance().setProductDetails(targetList);
                Logger.debug("SFSDK", "Google product details query successfully. " + (SystemClock.elapsedRealtime() - start) + "ms");
            }

            @Override
            public void onFailed(int code, String message) {
                // A failure is only logged. Nothing is retried and the platform list is left
                // unchanged.
                Logger.error("SFSDK", "Google product details query failed.");
            }
        });
    }

    /**
     * Connects the consume, report and verify chain to its callers. onSuccess carries the server's
     * check result, and onFailed carries either an SDK or billing code or 1 for an unverified
     * record.
     */
    public interface PayCallback {
        void onSuccess(CheckResult result);

        void onFailed(int errCode, String message);
    }
}
