/*
 * Manages a single BillingClient connection. connect builds a fresh client wired to the given
 * purchases listener and starts it with this object as the state listener. The setup outcome
 * reaches the caller through ConnectionListener from onBillingSetupFinished. When the service
 * disconnects, a retry runnable is posted through UiUtils with exponential backoff, and it calls
 * connect again with the context and listeners saved by the last connect call. The connecting flag
 * and retryCount are shared between connect and the two state callbacks, so calls that arrive
 * while a start is pending are dropped.
 */
package com.sf.sdk.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.log.Logger;
import com.sf.sdk.util.UiUtils;

import java.util.concurrent.TimeUnit;

/**
 * Google BillingClient 连接器
 */
public class BillingConnector implements BillingClientStateListener {

    /**
     * 连接监听器
     */
    public interface ConnectionListener {
        /**
         * {@link BillingClient} 连接成功
         *
         * @param billingClient {@link BillingClient}
         */
        void onConnected(BillingClient billingClient);

        /**
         * {@link BillingClient} 连接失败
         */
        void onConnectionFailed();
    }


    /**
     * Kept, with the two listeners below, so the retry runnable can rebuild the client with the
     * same arguments as the last connect call.
     */
    private Context context;

    private BillingClient billingClient;
    private ConnectionListener listener;
    private PurchasesUpdatedListener purchasesListener;

    /**
     * Counts disconnects since the last finished setup and sets the backoff delay;
     * onBillingSetupFinished resets it to zero.
     */
    private int retryCount = 0;
    /**
     * True from startConnection until a state callback or a build failure clears it; connect
     * returns early while it is set.
     */
    private boolean connecting;

    /**
     * 断开 BillingClient 连接
     */
    public void disconnect() {
        // Only a ready client is ended here; a client that never became ready is left untouched.
        if (billingClient != null && billingClient.isReady()) {
            Logger.info("SFSDK", "Google BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * 连接到 BillingClient
     *
     * @param context           context
     * @param listener          listener
     * @param purchasesListener purchasesListener
     */
    public void connect(
            Context context,
            ConnectionListener listener,
            PurchasesUpdatedListener purchasesListener
    ) {
        if (connecting) {
            return;
        }

        // A ready client is kept as is; callers reach it through getBillingClient instead of
        // reconnecting.
        if (billingClient != null && billingClient.isReady()) {
            Logger.error("SFSDK", "Google BillingClient is ready.");
            return;
        }

        try {
            // An earlier client that is not ready is ended before the field is pointed at the new
            // one.
            if (billingClient != null) {
                billingClient.endConnection();
            }

            this.context = context;
            this.listener = listener;
            this.purchasesListener = purchasesListener;

            // Set before building, so a retry or a repeated call during the start is ignored; the
            // catch clears it again if building or starting throws.
            connecting = true;

            billingClient = BillingClient.newBuilder(context).setListener(purchasesListener).enablePendingPurchases().build();
            billingClient.startConnection(this);
            Logger.info("SFSDK", "Google BillingClient starts connecting...");
        } catch (Exception e) {
            connecting = false;
            e.printStackTrace();
        }
    }

    /**
     * 获取当前 BillingClient
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * 是否准备好
     */
    public boolean isReady() {
        return (billingClient != null && billingClient.isReady());
    }

    @Override
    public void onBillingServiceDisconnected() {
        retryCount++;

        connecting = false;
        Logger.info("SFSDK", "Google BillingClient service disconnected.");

        // Delay is 2^min(retryCount, 6) seconds: the first disconnect waits 2 s, the second 4 s,
        // and from the sixth on the delay stays at 64 s.
        long retryIntervalMilliseconds = TimeUnit.SECONDS.toMillis(
                (long) Math.pow(2, Math.min(retryCount, 6)));

        // Removing before posting leaves at most one pending retry when several disconnects arrive
        // in a row.
        UiUtils.removeCallbacks(retryRunnable);

        UiUtils.postDelayed(retryRunnable, retryIntervalMilliseconds);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Any finished setup, successful or not, ends the backoff sequence and cancels a queued
        // retry; a failed setup is only reported, not retried.
        retryCount = 0;

        connecting = false;

        UiUtils.removeCallbacks(retryRunnable);

        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            Logger.info("SFSDK", "Google BillingClient is ready.");
            if (listener != null) {
                listener.onConnected(billingClient);
            }
        } else {
            Logger.error("SFSDK", "Google BillingClient setup failed. " +
                    "code:" + code +
                    ", message:" + result.getDebugMessage());
            if (listener != null) {
                listener.onConnectionFailed();
            }
        }
    }

    /**
     * Replays the arguments of the last connect call, so connect must have run at least once
     * before a disconnect can trigger it.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            connect(context, listener, purchasesListener);
        }
    };

}
