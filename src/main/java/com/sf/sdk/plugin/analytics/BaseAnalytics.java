/*
 * Every SDK callback below maps to a fixed event name and a map of parameters, then goes through
 * report to AnalyticsManager under the key getName(). onInitSuccess drains this plugin's queue
 * only when isEnabled, which needs initialized to be true; nothing in this class sets it, so a
 * subclass must. The four-argument trackEvent only logs, so events reach no SDK unless a subclass
 * overrides it.
 */
package com.sf.sdk.plugin.analytics;

import android.content.Context;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.AnalyticsPlugin;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.DeletionData;
import com.sf.sdk.model.PluginParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the analytics plugins. Subclasses send an event through their own SDK in
 * {@link #trackEvent(String, String, Map, SFRequestListener)}; the SDK callbacks become events sent
 * through it once the plugin is ready (queued in AnalyticsManager until then).
 */
public abstract class BaseAnalytics implements AnalyticsPlugin {
    /**
     * Starts true, so isLoaded reports true even before init; isEnabled also needs initialized.
     */
    protected boolean enabled = true;
    /**
     * Volatile, so a write made on one thread is seen by readiness checks on another.
     */
    protected volatile boolean initialized;
    protected Context context;
    // Known before init: the manager queues events under it from registration on (e.g. "appsflyer").
    private String name = getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);

    public void init(Context context, String pluginName, PluginParams params) {
        this.context = context;
        // From here on getName returns the configured name, so later reports and the onInitSuccess
        // lookup use it instead of the class-derived default.
        this.name = pluginName;
    }

    @Override
    public void initialize(Context context, String name, PluginParams params) {
        // Only forwards, so a subclass overrides init to read its params.
        init(context, name, params);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isLoaded() {
        // Reflects only the enabled flag and not initialized, so a plugin counts as loaded before
        // its init has finished.
        return enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled && initialized;
    }

    /**
     * Sends the event through the plugin named platform.
     */
    public void trackEvent(String platform, String eventName, Map<String, Object> params) {
        // Passes no listener; the manager picks the plugin by platform, which need not be this
        // one.
        AnalyticsManager.getInstance().trackEventOnPlugin(platform, eventName, params, null);
    }

    /**
     * platform is the module code of the event, or null.
     */
    public void trackEvent(String platform, String eventName, Map<String, Object> params, SFRequestListener listener) {
        // The default only logs, and only when SdkLogger debug output is on; listener may be null,
        // as report and the three-argument form pass null.
        Logger.debug("SFSDK", getName() + " track event " + eventName + ", module:" + platform + ", params:" + params);
    }

    protected String buildEventName(String platform, String eventName) {
        // Returns eventName unchanged whatever platform is; nothing in this class calls it.
        return eventName;
    }

    /**
     * Runs the tasks queued for this plugin once it is ready. Also called on SDK init success, so
     * the queue is emptied before its tasks run.
     */
    @Override
    public void onInitSuccess() {
        // A plugin that is disabled or not yet initialized skips the lookup, leaving its tasks
        // queued for a later call.
        List<Runnable> tasks = isEnabled() ? AnalyticsManager.getInstance().getPendingTasks(getName()) : null;
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        // The manager's list is copied and cleared before any task runs, so a task that adds to
        // the queue doesn't disturb the loop and waits for a later call, and a repeat call finds
        // nothing to run again.
        List<Runnable> queued = new ArrayList<>(tasks);
        tasks.clear();
        for (Runnable task : queued) {
            task.run();
        }
    }

    /**
     * Sends an SDK event through this plugin, or queues it until the plugin is ready.
     */
    private void report(final String eventName, final Map<String, Object> params) {
        AnalyticsManager.getInstance().runWhenPluginReady(getName(), new Runnable() {
            @Override
            public void run() {
                trackEvent(null, eventName, params, null);
            }
        });
    }

    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments must alternate key then value with an even count, e.g. params("score", 4.5f,
        // "message", "ok") gives {score=4.5, message=ok}.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> userParams(SFUser user) {
        // A null user yields an empty mutable map, which callers such as onLinkBegin can still add
        // to.
        return user == null ? params() : params("uid", user.getUid(), "account_type", user.getAccountType());
    }

    private static Map<String, Object> orderParams(SFOrder order) {
        if (order == null) {
            return params();
        }
        // order_id is null when the order has no result attached.
        return params("order_id", order.getOrderResult() == null ? null : order.getOrderResult().getOrderID(),
                "product_id", order.getProductID(), "product_name", order.getProductName(), "cp_order_id", order.getCpOrderID());
    }

    private static Map<String, Object> roleParams(SFRoleData role) {
        // Unlike the user and order helpers this one has no null check, so role must not be null.
        return params("role_id", role.getRoleID(), "role_name", role.getRoleName(), "role_level", role.getRoleLevel(),
                "vip_level", role.getVipLevel(), "server_id", role.getServerID());
    }

    @Override
    public void setUserId(String id) {
        // Only logged; the id is neither kept nor sent.
        Logger.debug("SFSDK", getName() + " user id:" + id);
    }

    @Override
    public void onLogout() {
        report("logout", params());
    }

    public void onAccountDeleted(DeletionData data) {
        // The deletion data is not put into the event, whose params are empty.
        report("account_deleted", params());
    }

    @Override
    public void onDeleted(DeletionData data) {
        // Routes the interface callback to onAccountDeleted, so a subclass can override either.
        onAccountDeleted(data);
    }

    @Override
    public void onLoginBegin(int loginType) {
        report("login_begin", params("account_type", loginType));
    }

    @Override
    public void onLinkBegin(int loginType, SFUser sfUser) {
        Map<String, Object> params = userParams(sfUser);
        // Added beside the user's uid and account_type; here account_type is the user's and
        // link_type is the requested login type.
        params.put("link_type", loginType);
        report("link_begin", params);
    }

    @Override
    public void onRegister(SFUser user) {
        report("register", userParams(user));
    }

    @Override
    public void onLoginSuccess(SFUser sfUser) {
        report("login_success", userParams(sfUser));
    }

    @Override
    public void onLinkSuccess(SFUser sfUser) {
        report("link_success", userParams(sfUser));
    }

    @Override
    public void onPurchaseBegin(SFOrder order) {
        report("purchase_begin", orderParams(order));
    }

    @Override
    public void onPurchaseSuccess(SFOrder order) {
        report("purchase_success", orderParams(order));
    }

    @Override
    public void onPaymentSuccess(SFOrder order) {
        report("payment_success", orderParams(order));
    }

    @Override
    public void onPaymentFailed(SFOrder order, int code, String message) {
        Map<String, Object> params = orderParams(order);
        params.put("code", code);
        params.put("message", message);
        report("payment_failed", params);
    }

    @Override
    public void onConsumeSuccess(SFOrder sfOrder) {
        report("consume_success", orderParams(sfOrder));
    }

    @Override
    public void onRecheckOrder(SFOrder sfOrder) {
        report("recheck_order", orderParams(sfOrder));
    }

    /**
     * Called on registration with the default module code; nothing is reported.
     */
    @Override
    public void onRegistered(String module) {
    }

    @Override
    public void onCompleteTutorial(String module, String slide) {
        report("tutorial_complete", params("module", module, "slide", slide));
    }

    @Override
    public void onTrackEvent(String eventName, String moduleCode, Map<String, Object> parameters, SFRequestListener listener) {
        // Goes straight to trackEvent without report, so the event is neither queued nor held back
        // while the plugin is not ready.
        trackEvent(moduleCode, eventName, parameters, listener);
    }

    @Override
    public void onTrackEventDefault(String eventName, Map<String, Object> parameters, SFRequestListener listener) {
        trackEvent(null, eventName, parameters, listener);
    }

    @Override
    public void onGameServerError(String module, String command, String errorCode) {
        report("game_server_error", params("module", module, "command", command, "error_code", errorCode));
    }

    @Override
    public void onCreateRole(SFRoleData role) {
        report("create_role", roleParams(role));
    }

    @Override
    public void onLevelUp(SFRoleData role) {
        report("level_up", roleParams(role));
    }

    @Override
    public void onEnterGame(SFRoleData role) {
        report("enter_game", roleParams(role));
    }

    @Override
    public void onExitGame(SFRoleData role) {
        report("exit_game", roleParams(role));
    }

    @Override
    public void onGameCustomReview(float score, String message) {
        report("game_custom_review", params("score", score, "message", message));
    }

    @Override
    public void onInitFailed(int code, String message) {
        report("init_failed", params("code", code, "message", message));
    }

    @Override
    public void onEmailVerify(String playerId, String channelId) {
        report("email_verify", params("player_id", playerId, "channel_id", channelId));
    }

    @Override
    public void onInviteFriend(String channelId, List<String> friendChannelIds) {
        // The friend list is flattened to its string form, e.g. [a, b], and a null list becomes
        // "null".
        report("invite_friend", params("channel_id", channelId, "friend_channel_ids", String.valueOf(friendChannelIds)));
    }
}
