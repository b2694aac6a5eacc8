package com.sf.sdk.config;

import org.json.JSONObject;

/**
 * Update rule from the SDK config: installs below minVersionCode are asked to update from url;
 * force leaves no "later".
 */
public class UpdateConfig {
    private final long minVersionCode;
    private final String url;
    private final boolean force;

    public UpdateConfig(JSONObject json) {
        minVersionCode = json.optLong("minVersionCode");
        url = json.optString("url");
        force = json.optBoolean("force");
    }

    public long getMinVersionCode() {
        return minVersionCode;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }
}
