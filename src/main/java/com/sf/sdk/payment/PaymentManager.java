/*
 * Coordinates the game with the single registered payment component. registerPlugin stores the
 * component. pay creates a server order through OrderApi, and a task posted through
 * UiUtils.runOnUiThread hands the order, with its server result attached, to the component's
 * launchPayment. A loading dialog is shown while the order is created and closed in both outcomes.
 * The orderInProgress flag together with the component's isPaying blocks a second pay until the
 * order request finishes, while the active flag limits resumeIfActive to the span between activate
 * and shutdown. onPaymentSuccess and onPaymentFailed forward results to SFPlatformImpl through the
 * same UI helper.
 */
package com.sf.sdk.payment;

import android.app.Activity;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.OrderApi;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.PluginParams;
import com.sf.sdk.platform.SFPlatformImpl;
import com.sf.sdk.plugin.PluginConfig;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.UiUtils;
import com.sf.sdk.dialog.LoadingDialog;

import java.util.List;

/**
 * 支付管理器，管理渠道支付组件
 */
public class PaymentManager {

    /**
     * 单例实例
     */
    private static PaymentManager instance;
    /**
     * 支付组件的配置信息
     */
    private PluginParams pluginConfig;
    /**
     * 支付组件
     */
    PaymentComponent paymentComponent;

    /**
     * Set by activate and cleared by shutdown; volatile so other threads see the change.
     */
    private volatile boolean active;
    /**
     * True from the moment pay accepts a request until the order callback resolves;
     * package-private so the nested callback and tasks can clear it.
     */
    volatile boolean orderInProgress;

    private LoadingDialog progressDialog;

    private PaymentManager() {
    }

    /**
     * 激活支付管理器
     * @param activity 当前基础的 activity 类
     */
    public void activate(Activity activity) {
        try {
            this.active = true;
            this.resumePayment(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复购买
     */
    public void restorePurchases() {
        try {
            // If no component was registered, the call throws inside the try and only a stack
            // trace is printed.
            paymentComponent.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁
     */
    public void shutdown() {
        // Cleared before destroy, so resumeIfActive does nothing afterwards even if destroy
        // throws.
        this.active = false;
        try {
            paymentComponent.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 若支付管理器处于激活，则继续支付
     * @param activity 当前 activity
     */
    public void resumeIfActive(Activity activity) {
        if (!this.active) {
            return;
        }
        this.resumePayment(activity);
    }

    /**
     * 支付关闭进度框
     */
    final void dismissProgress() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Dropping the reference lets showProgress create a new dialog for the next payment;
            // any exception here is ignored.
            this.progressDialog = null;
        } catch (Exception e) {
        }
    }

    /**
     * 支付失败
     * @param code 错误码
     * @param message 错误信息
     */
    public void onPaymentFailed(final int code, final String message) {
        Logger.error("SFSDK", "Sdk payment failed. code:" + code + "; message:" + message);
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SFPlatformImpl.getInstance().notifyPaymentFailed(code, message);
            }
        });
    }

    /**
     * 继续支付
     * @param activity 当前 activity
     */
    public void resumePayment(Activity activity) {
        try {
            paymentComponent.refresh(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付或创建订单
     * @param activity 当前 activity
     * @param order 订单信息
     * @param user 玩家信息
     */
    public void pay(Activity activity, SFOrder order, SFUser user) {
        try {
            if (paymentComponent == null) {
                Logger.error("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                return;
            }

            // A request that arrives while the component is paying or an order is being created is
            // dropped with a toast, so only one order is created at a time.
            if (paymentComponent.isPaying() || orderInProgress) {
                Logger.debug("SFSDK", "Paying or creating an order now, just ignore this payment for product id:" + order.getProductID());
                UiUtils.showToast(activity, "R.string.sf_paying_tip");
                return;
            }
            // Set before the asynchronous call so repeated taps during the network request are
            // rejected; the catch and the order callbacks reset it.
            orderInProgress = true;

            showProgress(activity);

            // The callback captures this manager, the order and the activity, so the later task
            // launches payment on the same activity.
            OrderApi.createOrder(order, user.getUid(), DeviceUtils.getDeviceId(), new OrderCreationCallback(this, order, activity));
        } catch (Exception e) {
            dismissProgress();
            orderInProgress = false;
            Logger.error("SFSDK", "Payment failed, failed to create order. message:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 显示进度框
     *
     * @param activity 当前 activity
     */
    private void showProgress(Activity activity) {
        // No dialog is shown for a finishing or destroyed activity; dismissProgress also handles a
        // null dialog.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
    }

    /**
     * 注册支付组件，目前只支持一种支付组件
     *
     * @param config 注册渠道的配置对象信息
     */
    public void registerPlugin(PluginConfig config) {
        if (config == null || config.getPlugin() == null) {
            Logger.debug("SFSDK", "Failed to register payment plugin, the plugin is null");
            return;
        }
        // Only one component is kept: a later valid registration replaces the earlier one and its
        // params.
        if (!(config.getPlugin() instanceof PaymentComponent)) {
            Logger.debug("SFSDK", "Failed to register payment plugin, the plugin is not implement IPayment");
            return;
        }
        paymentComponent = (PaymentComponent) config.getPlugin();
        pluginConfig = config.getParams();
    }

    /**
     * 查询商品信息
     * @param productIds 商品 ID 列表
     */
    public void queryProductsAsync(List<String> productIds) {
        try {
            paymentComponent.queryProducts(productIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付成功回调
     *
     * @param order 订单信息
     */
    public void onPaymentSuccess(final SFOrder order) {
        Logger.info("SFSDK", "Sdk payment successful. The order id:" + order.getOrderResult().getOrderID());
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SFPlatformImpl.getInstance().notifyPaymentSuccess(order);
            }
        });
    }

    /**
     * 获取支付管理器的实例
     *
     * @return PaymentManager
     */
    public static PaymentManager getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * Receives the createOrder result; success is handled entirely in a UI task, while on failure
     * orderInProgress is cleared before the UI task is posted.
     */
    class OrderCreationCallback implements ResultCallback<SFOrderResult> {
        final PaymentManager manager;
        final SFOrder order;
        final Activity activity;

        OrderCreationCallback(PaymentManager manager, SFOrder order, Activity activity) {
            this.manager = manager;
            this.order = order;
            this.activity = activity;
        }

        @Override
        public void onSuccess(SFOrderResult orderResult) {
            UiUtils.runOnUiThread(new OrderSuccessTask(this, orderResult));
        }

        @Override
        public void onFailed(final int code, final String msg) {
            Logger.error("SFSDK", "Payment failed, failed to create order. code:" + code + ", message:" + msg);
            manager.orderInProgress = false;
            UiUtils.runOnUiThread(new OrderFailedTask(this, code, msg));
        }
    }

    class OrderSuccessTask implements Runnable {
        final OrderCreationCallback callback;
        final SFOrderResult result;

        OrderSuccessTask(OrderCreationCallback callback, SFOrderResult result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            // The server result is attached to the order before the order is reported to analytics
            // and handed to the component.
            callback.manager.dismissProgress();
            callback.order.setOrderResult(result);

            AnalyticsManager.getInstance().reportPurchaseBegin(callback.order);

            if (callback.manager.paymentComponent == null) {
                Logger.error("SFSDK", "The currentPayComponent is null. Internal error.");
                callback.manager.orderInProgress = false;
                SFPlatformImpl.getInstance().notifyPaymentFailed(1, "The currentPayComponent is null. Internal error.");
                return;
            }
            callback.manager.paymentComponent.launchPayment(callback.activity, callback.order);
            // Cleared only after launchPayment returns; from then on the component's isPaying
            // guards against a repeated payment.
            callback.manager.orderInProgress = false;
        }
    }

    class OrderFailedTask implements Runnable {
        final OrderCreationCallback callback;
        final int code;
        final String msg;

        OrderFailedTask(OrderCreationCallback callback, int code, String msg) {
            this.callback = callback;
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void run() {
            // Only the dialog is closed here, because onFailed already reset orderInProgress
            // before posting this task.
            callback.manager.dismissProgress();
            SFPlatformImpl.getInstance().notifyPaymentFailed(code, msg);
        }
    }
}
