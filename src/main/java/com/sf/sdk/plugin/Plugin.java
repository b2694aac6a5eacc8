package com.sf.sdk.plugin;

import android.content.Context;

import com.sf.sdk.model.PluginParams;

/**
 * Base interface of an SDK plugin
 */
public interface Plugin {
    /**
     * AnalyticsManager looks up plugins and picks the listener target by this value, not by the
     * name given in the configuration.
     */
    String getName();
    /**
     * Initialization
     * @param context Current context
     * @param name The plugin name
     * @param params The parameter map
     */
    void initialize(Context context, String name, PluginParams params);
    /**
     * Return whether the plugin is available.
     * @return Result at [boolean]
     */
    boolean isAvailable();
    /**
     * Return whether the plugin is loaded and initialized successfully.
     * @return Result at [boolean]
     */
    boolean isLoaded();
}
