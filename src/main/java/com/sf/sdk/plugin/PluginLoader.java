/*
 * Reads a built-in JSON list of plugin entries and turns each into a PluginConfig holding a plugin
 * instance. Each usable entry goes to the payment or analytics manager, chosen by its type. After
 * registering, a plugin is initialized at once, or queued until runDelayedTasks when its entry
 * asks for delay and no current activity exists. Analytics plugins that report not loaded after
 * initialize are unregistered again. The loader is a lazily created singleton whose queue of
 * delayed tasks persists between calls.
 */
package com.sf.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.AnalyticsPlugin;
import com.sf.sdk.log.Logger;
import com.sf.sdk.model.PluginParams;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.platform.SFPlatformImpl;
import com.sf.sdk.util.PluginFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin loader
 */
public class PluginLoader {
    /**
     * Singleton instance
     */
    private static PluginLoader instance;

    /**
     * Delayed initialization tasks
     */
    private final List<Runnable> delayedTasks = new ArrayList<>();

    /**
     * Construction method
     */
    private PluginLoader() {
    }

    /**
     * Parse a plugin configuration
     * @param object The JSON object at [JSONObject]
     * @return The parse result at [PluginConfig], or null on failure
     */
    private PluginConfig parsePlugin(JSONObject object) {
        // Any exception drops the whole entry and returns null. That includes a failed
        // instantiation or a class that does not implement Plugin.
        try {
            final PluginConfig conf = new PluginConfig();
            // A missing key gives "" for strings and false for delay through optString and
            // optBoolean, so type, class name and name are never null here.
            conf.setType(object.optString("type"));
            conf.setClassName(object.optString("class"));
            conf.setName(object.optString("name"));
            conf.setDelay(object.optBoolean("delay"));

            JSONObject jsonObject = object.optJSONObject("params");
            if (jsonObject != null) {
                PluginParams params = new PluginParams();
                for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    // Each param value is stored in its string form, so a number or nested object
                    // in the JSON becomes text.
                    params.put(k, jsonObject.optString(k));
                }
                conf.setParams(params);
            }
            // With an empty class name the plugin stays null; the entry is still returned, and
            // registerPlugins later skips it with an error log.
            if (!TextUtils.isEmpty(conf.getClassName())) {
                conf.setPlugin((Plugin) PluginFactory.createInstance(conf.getClassName()));
            }
            return conf;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("SFSDK", "Parse plugin with exception:" + object.toString());
        }
        return null;
    }

    /**
     * Get instance
     * @return Single instance at [PluginLoader]
     */
    public static PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    /**
     * Initialize the plugin
     * @param conf Plugin configuration at [PluginConfig]
     */
    private void initPlugin(Context context, PluginConfig conf) {
        // Initialization runs after registration, so an analytics plugin is already in
        // AnalyticsManager's list; the check below removes it if initialize left it not loaded.
        // For a delayed plugin this removal waits until its queued task runs.
        conf.getPlugin().initialize(context, conf.getName(),
                conf.getParams());
        if (conf.getPlugin() instanceof AnalyticsPlugin && !conf.getPlugin().isLoaded()) {
            AnalyticsManager.getInstance().unregisterPlugin(conf);
        }
    }

    /**
     * Register all SDK plugins
     * @param context Current context
     * @param configs The configuration list at [List<PluginConfig>]
     */
    private void registerPlugins(Context context, List<PluginConfig> configs) {
        for (PluginConfig config : configs) {
            // Entries whose plugin is null or reports not available are neither registered nor
            // initialized.
            if (config.getPlugin() == null || !config.getPlugin().isAvailable()) {
                Logger.error("SFSDK", "Plugin " + config.getClassName() + " instantiation failed.");
                continue;
            }
            Logger.info("SFSDK", "Start registering new " +
                    config.getType() + " type plugin: " + config.getClassName());
            // A type other than "payment" or "analytics" registers with no manager, but its plugin
            // is still initialized below.
            switch (config.getType()) {
                case "payment":
                    PaymentManager.getInstance().registerPlugin(config);
                    break;
                case "analytics":
                    AnalyticsManager.getInstance().registerPlugin(config);
                    break;
            }
            // Delayed plugins wait until an activity is available
            if (config.isDelay() && SFPlatformImpl.getInstance().getCurrentActivity() == null) {
                Logger.info("SFSDK",
                        "Plugin " + config.getClassName() + " initialization delay.");
                // The runnable captures context and config and runs only when runDelayedTasks is
                // called, in the order entries appeared. When an activity already exists, a
                // delayed entry is initialized immediately like any other.
                this.delayedTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        initPlugin(context, config);
                    }
                });
            } else {
                initPlugin(context, config);
            }
        }
    }

    /**
     * Load plugin configuration
     * @return The result at [List<PluginConfig>]
     */
    private List<PluginConfig> loadPluginConfigs() {
        String content = "[{\"type\":\"payment\",\"name\":\"google\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.payment.google.GooglePay\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"thinkingdata\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.analytics.thinking.ThinkingData\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"firebase\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.analytics.firebase.Firebase\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"appsflyer\",\"delay\":true,\"class\":\"com.sf.sdk.plugin.analytics.appsflyer.AppsFlyer\",\"params\":{}}]";
        // Empty content yields an empty list, so no plugins get registered.
        if (TextUtils.isEmpty(content)) {
            Logger.warn("SFSDK", "There is no plugin config.");
            return new ArrayList<>();
        }
        List<PluginConfig> configs = new ArrayList<>();
        try {
            // A malformed array is only printed, and entries parsed before the failure are still
            // returned; a bad single entry is instead dropped by parsePlugin.
            JSONArray result = new JSONArray(content);
            for (int i = 0; i < result.length(); i++) {
                PluginConfig conf = parsePlugin(result.getJSONObject(i));
                if (conf != null) {
                    configs.add(conf);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return configs;
    }

    /**
     * Load plugin
     * @param context Current context
     */
    public void loadPlugins(Context context) {
        try {
            List<PluginConfig> configs = loadPluginConfigs();
            // Any exception thrown during registration is swallowed here, so entries handled
            // before it stay registered and later ones are skipped.
            registerPlugins(context, configs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs every queued initialization in insertion order, then clears the queue so a later call
     * with nothing new queued does nothing.
     */
    public void runDelayedTasks() {
        try {
            if (!delayedTasks.isEmpty()) {
                for (Runnable task: delayedTasks) {
                    task.run();
                }
                delayedTasks.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
