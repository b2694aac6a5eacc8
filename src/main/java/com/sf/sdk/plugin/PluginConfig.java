package com.sf.sdk.plugin;

import com.sf.sdk.model.PluginParams;

/**
 * Configuration of a single plugin
 */
public class PluginConfig {
    /**
     * Plugin instance
     */
    private Plugin plugin;
    /**
     * Plugin type
     */
    private String type;
    /**
     * Plugin name
     */
    private String name;
    /**
     * Plugin class name
     */
    private String className;
    /**
     * The parameter map
     */
    private PluginParams params;
    /**
     * Whether to delay
     */
    private boolean delay;
    /**
     * Get type
     * @return The result at [String]
     */
    public String getType() {
        // Empty when the entry has no "type" key. Only "payment" and "analytics" are handed to a
        // manager; any other value is still initialized.
        return type;
    }
    /**
     * Set parameter
     * @param params The parameter at [PluginParams]
     */
    public void setParams(PluginParams params) {
        // Stays null when the entry has no "params" object, and initialize then receives null.
        // Every value is stored as a string.
        this.params = params;
    }
    /**
     * Set the plugin
     * @param plugin The plugin at [Plugin]
     */
    public void setPlugin(Plugin plugin) {
        // Stays null when the class name is empty; registerPlugins then logs the entry and skips
        // it.
        this.plugin = plugin;
    }
    /**
     * Set the plugin type
     * @param type The plugin type
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Set the delay
     * @param delay The delay at [boolean]
     */
    public void setDelay(boolean delay) {
        // Honored only while no activity is current. If an activity is present, the plugin is
        // initialized at once.
        this.delay = delay;
    }
    /**
     * Get name
     * @return The result at [String]
     */
    public String getName() {
        return name;
    }
    /**
     * Set name
     * @param name The name at [String]
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Get parameter
     * @return The result at [PluginParams]
     */
    public PluginParams getParams() {
        return params;
    }
    /**
     * Set class name
     * @param className The class name at [String]
     */
    public void setClassName(String className) {
        this.className = className;
    }
    /**
     * Get plugin
     * @return The result at [Plugin]
     */
    public Plugin getPlugin() {
        return plugin;
    }
    /**
     * Get class
     * @return The result at [String]
     */
    public String getClassName() {
        return className;
    }
    /**
     * Is delay
     * @return The result at [boolean]
     */
    public boolean isDelay() {
        return delay;
    }
}
