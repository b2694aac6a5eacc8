package com.sf.sdk.model;

import java.util.HashMap;

/**
 * A plugin's "params" entry from the plugin config; every value is a string.
 */
public class PluginParams extends HashMap<String, String> {
}
