package com.sf.sdk.analytics;

import android.text.TextUtils;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.DeletionData;
import com.sf.sdk.plugin.PluginConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Data reporting management class, which manages all data reporting plugins
 */
public class AnalyticsManager {
    /**
     * Single instance
     */
    private static AnalyticsManager instance;
    /**
     * Regular expression object, used to validate event and parameter names
     */
    private final Pattern namePattern = Pattern.compile("[a-zA-Z_]+");
    /**
     * Silent events
     */
    private final List<String> ignoredEvents = Arrays.asList(
            "ad_impression");
    /**
     * Registered data report management plugins
     */
    private final List<AnalyticsPlugin> plugins = new ArrayList<>();
    /**
     * Registered data report management plugin configurations, keyed by class name
     */
    private final Map<String, PluginConfig> pluginConfigs = new LinkedHashMap<>();
    /**
     * Delay tasks waiting for specific plugins
     */
    private final Map<String, List<Runnable>> pendingTasks = new LinkedHashMap<>();
    /**
     * Default module code
     */
    private final String defaultSource;

    /**
     * Construction method
     */
    private AnalyticsManager() {
        // Read once when the singleton is first created. Later changes to the configured source
        // are not seen by trackEvent or registerPlugin.
        this.defaultSource = SdkCore.getInstance().getConfig().getSource();
    }

    /**
     * Get a singleton
     *
     * @return Singleton object at [AnalyticsManager]
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Find plugin objects
     *
     * @param name Analysis platform name at [String]
     * @return Returns the plugin object at [AnalyticsPlugin]
     */
    private AnalyticsPlugin findPlugin(String name) {
        // Matches on the plugin's own getName(), and the first match wins. A null name matches a
        // plugin whose name is null.
        if (this.plugins.isEmpty()) {
            return null;
        }
        for (AnalyticsPlugin p : plugins) {
            if (TextUtils.equals(name, p.getName())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Check the validity of event or parameter names
     *
     * @param eventName Event name at [String]
     * @param parameters Parameter object at [Map<String, Object>]
     * @return true if the event name or a parameter is invalid
     */
    private boolean isInvalidEvent(String eventName, Map<String, Object> parameters) {
        // matches() requires the whole name to be letters or underscores with at least one
        // character. So "level_up" passes, while "level2", "level-up" and "" fail. eventName must
        // not be null.
        if (!namePattern.matcher(eventName).matches()) {
            Logger.error("SFSDK", "The event name " + eventName + " is invalid. Can only contain letters and underline.");
            return true;
        }
        // Case-insensitive, so "GameObject" or "OBJECTIVE" is rejected as well.
        if (eventName.toLowerCase().contains("object")) {
            Logger.error("SFSDK", "The event name " + eventName + " cannot contain object.");
            return true;
        }
        // Only the first problem found is logged; the method returns at once.
        if (parameters != null && !parameters.isEmpty()) {
            for (Map.Entry<String, Object> e : parameters.entrySet()) {
                String key = e.getKey();
                // A null key counts as empty and is rejected here, before the pattern check.
                if (TextUtils.isEmpty(key)) {
                    Logger.error("SFSDK", "The params cannot contain null or empty key.");
                    return true;
                }
                if (!namePattern.matcher(key).matches()) {
                    Logger.error("SFSDK", "The parameter name " + key + " is invalid. Can only contain letters and underline.");
                    return true;
                }
                if (key.toLowerCase().contains("object")) {
                    Logger.error("SFSDK", "The parameter name " + key + " cannot contain object.");
                    return true;
                }
                Object value = e.getValue();
                // Checks the value's toString. So "[object Object]" or a default Java toString
                // such as "java.lang.Object@1b6d" is rejected, as is any plain text containing
                // "object". Null values are allowed.
                if (value != null && (value.toString().toLowerCase().contains("object"))) {
                    Logger.error("SFSDK", "The value of the parameter " + e.getKey()
                            + " cannot contain object. Please confirm whether the value in the object is correctly obtained, " +
                            "or convert it into json for data reporting");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Report game rating
     *
     * @param score Game score at [float]
     * @param comment The user's comments on the game at [String]
     */
    public void reportGameCustomReview(float score, String comment) {
        // Each plugin is called inside its own try/catch, so a failing plugin neither stops the
        // others nor reaches the caller. Every report method here follows this pattern in
        // registration order.
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onGameCustomReview(score, comment);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onGameCustomReview failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report to start logging in
     *
     * @param loginType Login type
     */
    public void reportLoginBegin(int loginType) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onLoginBegin(loginType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLoginBegin failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report to start linking
     *
     * @param linkType Login type
     * @param sfUser Login user information at [SFUser]
     */
    public void reportLinkBegin(int linkType, SFUser sfUser) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onLinkBegin(linkType, sfUser);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLinkBegin failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report initialization failure
     *
     * @param code Error code at [int]
     * @param message Error message at [String]
     */
    public void reportInitFailed(int code, String message) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onInitFailed(code, message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onInitFailed failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report consume success
     *
     * @param order Order information at [SFOrder]
     */
    public void reportConsumeSuccess(SFOrder order) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onConsumeSuccess(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onConsumeSuccess failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report payment failure
     *
     * @param order Order information at [SFOrder]
     * @param code Payment failure code
     * @param message Payment failure message
     */
    public void reportPaymentFailed(SFOrder order, int code, String message) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onPaymentFailed(order, code, message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onPaymentFailed failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report role creation
     *
     * @param roleData Role information at [SFRoleData]
     */
    public void reportCreateRole(SFRoleData roleData) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onCreateRole(roleData);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onCreateRole failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report successful linking
     *
     * @param sfUser Login user information at [SFUser]
     */
    public void reportLinkSuccess(SFUser sfUser) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onLinkSuccess(sfUser);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLinkSuccess failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report to cancel a user account
     *
     * @param data Data at [DeletionData]
     */
    public void reportDeleted(DeletionData data) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onDeleted(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onDeleted failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Register plugin
     *
     * @param config Plugin configuration at [PluginConfig]
     */
    public void registerPlugin(PluginConfig config) {
        // plugins and pluginConfigs are kept in step: both are added together here and removed
        // together in unregisterPlugin.
        if (config == null || config.getPlugin() == null) {
            Logger.warn("SFSDK", "Failed to register analytics plugin, the plugin is null");
            return;
        }
        if (!(config.getPlugin() instanceof AnalyticsPlugin)) {
            Logger.warn("SFSDK", "Failed to register analytics plugin, the plugin is not implement IAnalytics");
            return;
        }
        // A second config with the same class name is ignored, even if it carries a different
        // plugin instance.
        if (pluginConfigs.containsKey(config.getClassName())) {
            return;
        }

        AnalyticsPlugin plugin = (AnalyticsPlugin) config.getPlugin();
        // Called before the plugin is stored and, from PluginLoader, before initialize. If it
        // throws, the plugin stays unregistered and the exception reaches the caller.
        plugin.onRegistered(defaultSource);
        pluginConfigs.put(config.getClassName(), config);
        // List order is registration order, which decides the fallback listener target in
        // trackEventOnAll.
        plugins.add(plugin);
    }

    /**
     * Run the task now if the plugin is enabled, otherwise queue it
     *
     * @param name Analysis platform name at [String]
     * @param task Delay task at [Runnable]
     */
    public void runWhenPluginReady(String name, Runnable task) {
        // If no plugin has this name, or it is not enabled, the task is queued under the name.
        // This class never runs queued tasks itself.
        AnalyticsPlugin p = findPlugin(name);
        if (p == null || !p.isEnabled()) {
            List<Runnable> tasks = pendingTasks.get(name);
            if (tasks == null) {
                tasks = new ArrayList<>();
                pendingTasks.put(name, tasks);
            }
            tasks.add(task);
        } else {
            // Runs right away on the caller's thread.
            task.run();
        }
    }

    /**
     * Report tutorial completion
     *
     * @param moduleCode Module code at [String]
     * @param subCode The code name of a step in the module at [String]
     */
    public void reportTutorialComplete(String moduleCode, String subCode) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onCompleteTutorial(moduleCode, subCode);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onCompleteTutorial failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report an error from the game server
     *
     * @param hostname Game server address at [String]
     * @param path Request path at [String]
     * @param message Error information at [String]
     */
    public void reportGameServerError(String hostname, String path, String message) {
        for (AnalyticsPlugin p : plugins) {
            try {
                // The three arguments are passed in order as module, command and errorCode.
                p.onGameServerError(hostname, path, message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onGameServerError failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report a custom event to the specified data analysis module
     *
     * @param pluginName The name of the analysis platform at [String]
     * @param eventName Event name (can only include letters and underscores) at [String]
     * @param moduleCode Module code at [String]
     * @param parameters Event parameters at [Map<String, Object>]
     * @param listener Listener at [SFRequestListener]
     */
    public void trackEventOnPluginWithSource(String pluginName, String eventName, String moduleCode,
                                             Map<String, Object> parameters, SFRequestListener listener) {
        // Validation runs before null parameters are replaced. A rejected event is dropped without
        // calling the listener.
        if (isInvalidEvent(eventName, parameters)) {
            return;
        }
        // Plugins always receive a non-null map, empty when no parameters were given.
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        AnalyticsPlugin p = findPlugin(pluginName);
        // An unknown plugin name drops the event silently, and the listener is never called.
        if (p == null) {
            return;
        }
        try {
            p.onTrackEvent(eventName, moduleCode, parameters, listener);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("SFSDK", "The analytic plugin onTrackEvent failed." + p.getClass().getName());
        }
    }

    /**
     * Report a custom event to all analysis modules
     *
     * @param eventName Event name (can only include letters and underscores) at [String]
     * @param code Module code at [String]
     * @param parameters Event parameters at [Map<String, Object>]
     * @param listener Listener at [SFRequestListener]
     */
    public void trackEventOnAll(String eventName, String code, Map<String, Object> parameters, SFRequestListener listener) {
        if (isInvalidEvent(eventName, parameters)) {
            return;
        }
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        // Cleared only after onTrackEventDefault returns normally, so if the chosen plugin throws,
        // the listener moves to a later candidate. Example: with plugins [a, appsflyer, b],
        // appsflyer gets the listener; if it throws, b does.
        boolean firstOne = true;
        final int len = this.plugins.size();
        for (int i = 0; i < len; i++) {
            AnalyticsPlugin p = this.plugins.get(i);
            try {
                // The listener goes to the AppsFlyer plugin, or else to the last one
                if (firstOne && listener != null && ("appsflyer".equals(p.getName()) || i == len - 1)) {
                    // onTrackEventDefault receives no module code, so the plugin chosen for the
                    // listener does not see code.
                    p.onTrackEventDefault(eventName, parameters, listener);
                    firstOne = false;
                } else {
                    // All other plugins get the module code and a null listener. With no plugins
                    // registered, the listener is never called.
                    p.onTrackEvent(eventName, code, parameters, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onTrackEvent failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report invitation
     *
     * @param channelId Channel identifier at [String]
     * @param friendChannelIds Channel identifier list at [List<String>]
     */
    public void reportInviteFriend(String channelId, List<String> friendChannelIds) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onInviteFriend(channelId, friendChannelIds);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onInviteFriend failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report a custom event with the default module code
     *
     * @param eventName Event name (can only include letters and underscores) at [String]
     * @param parameters Event parameters at [Map<String, Object>]
     * @param listener Listener at [SFRequestListener]
     */
    public void trackEvent(String eventName, Map<String, Object> parameters, SFRequestListener listener) {
        // Uses the source read at construction as the module code.
        trackEventOnAll(eventName, this.defaultSource, parameters, listener);
    }

    /**
     * Report a game server domain or IP fallback
     *
     * @param type Error type at [String]
     * @param url The failing url at [String]
     * @param result The fallback domain or IPs at [String]
     */
    public void trackDomainFallback(String type, String url, String result) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("type", type);
        parameters.put("url", url);
        parameters.put("result", result);
        trackEvent("domain_fallback", parameters, null);
    }

    /**
     * Get the task awaiting execution
     *
     * @param name Analysis platform name at [String]
     * @return The result at [List<Runnable>]
     */
    public List<Runnable> getPendingTasks(String name) {
        // Returns the live queue, or null when nothing was queued for this name. Changes made by
        // the caller affect the queue.
        return pendingTasks.get(name);
    }

    /**
     * Report initialization success
     */
    public void reportInitSuccess() {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onInitSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onInitSuccess failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report purchase begin
     *
     * @param order Order information at [SFOrder]
     */
    public void reportPurchaseBegin(SFOrder order) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onPurchaseBegin(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onPurchaseBegin failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report entering the game
     *
     * @param roleData Role information at [SFRoleData]
     */
    public void reportEnterGame(SFRoleData roleData) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onEnterGame(roleData);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onEnterGame failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report login success
     *
     * @param sfUser Logged in user information at [SFUser].
     */
    public void reportLoginSuccess(SFUser sfUser) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onLoginSuccess(sfUser);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLoginSuccess failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Unregister plugin
     *
     * @param config Plugin information at [PluginConfig]
     */
    public void unregisterPlugin(PluginConfig config) {
        // Keyed by class name; a config whose class name was never registered is ignored. Tasks
        // queued for the plugin's name in pendingTasks stay.
        if (config == null || !pluginConfigs.containsKey(config.getClassName())) {
            return;
        }
        pluginConfigs.remove(config.getClassName());
        plugins.remove(config.getPlugin());
    }

    /**
     * Report verification email
     *
     * @param channelId Channel identifier at [String]
     * @param code Verification code at [String]
     */
    public void reportEmailVerify(String channelId, String code) {
        for (AnalyticsPlugin p : plugins) {
            try {
                // The arguments are passed in order as playerId and channelId.
                p.onEmailVerify(channelId, code);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onEmailVerify failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report to a specific data analysis module
     *
     * @param pluginName The name of the analysis platform at [String]
     * @param eventName Event name (can only include letters and underscores) at [String]
     * @param parameters Event parameters at [Map<String, Object>]
     * @param listener Listener at [SFRequestListener]
     */
    public void trackEventOnPlugin(String pluginName, String eventName, Map<String, Object> parameters, SFRequestListener listener) {
        trackEventOnPluginWithSource(pluginName, eventName, this.defaultSource, parameters, listener);
    }

    /**
     * Report logout
     */
    public void reportLogout() {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onLogout();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLogout failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report payment success
     *
     * @param order Purchase order information at [SFOrder]
     */
    public void reportPaymentSuccess(SFOrder order) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onPaymentSuccess(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onPaymentSuccess failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report exit game
     *
     * @param roleData Role information at [SFRoleData]
     */
    public void reportExitGame(SFRoleData roleData) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onExitGame(roleData);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onExitGame failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report registration
     *
     * @param sfUser Registered user at [SFUser]
     */
    public void reportRegister(SFUser sfUser) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onRegister(sfUser);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onRegister failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Whether the event is a silent event
     *
     * @param eventName Event name at [String]
     * @return The result at [boolean]
     */
    public boolean isSilentEvent(String eventName) {
        // Exact, case-sensitive match against ignoredEvents. The tracking methods in this class do
        // not consult it.
        return ignoredEvents.contains(eventName);
    }

    /**
     * Report successful purchase
     *
     * @param order Purchase order information at [SFOrder]
     */
    public void reportPurchaseSuccess(SFOrder order) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onPurchaseSuccess(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onPurchaseSuccess failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report role level increase
     *
     * @param roleData Role information at [SFRoleData]
     */
    public void reportLevelUp(SFRoleData roleData) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onLevelUp(roleData);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onLevelUp failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Set user ID
     *
     * @param userId User ID at [String]
     */
    public void reportSetUserId(String userId) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.setUserId(userId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin setUserId failed." + p.getClass().getName());
            }
        }
    }

    /**
     * Report order recheck
     *
     * @param order Order information at [SFOrder]
     */
    public void reportRecheckOrder(SFOrder order) {
        for (AnalyticsPlugin p : plugins) {
            try {
                p.onRecheckOrder(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("SFSDK", "The analytic plugin onRecheckOrder failed." + p.getClass().getName());
            }
        }
    }
}
