package com.sf.sdk.config;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * SDK config: the bundled asset sf_config.json at start, then the server's init reply (same shape).
 */
public class SdkConfig {
    private final String source;
    private final String thinkingAppId;
    private final String thinkingServerUrl;
    private final String appsFlyerDevKey;
    private final JSONObject features;
    private final boolean privacyEnabled;
    private final boolean loginEnabled;
    private final boolean autoLoginEnabled;
    private final boolean payEnabled;
    private final String userProtocolUrl;
    private final String privacyProtocolUrl;
    private final UpdateConfig update;
    private final Community community;
    private final float reviewThreshold;
    private final String channelId;

    public SdkConfig(JSONObject json) {
        source = json.optString("source");
        thinkingAppId = json.optString("thinkingAppId");
        thinkingServerUrl = json.optString("thinkingServerUrl");
        appsFlyerDevKey = json.optString("appsFlyerDevKey");
        features = json.optJSONObject("features");
        privacyEnabled = json.optBoolean("privacyEnabled", true);
        loginEnabled = json.optBoolean("loginEnabled", true);
        autoLoginEnabled = json.optBoolean("autoLoginEnabled", true);
        payEnabled = json.optBoolean("payEnabled", true);
        userProtocolUrl = json.optString("userProtocolUrl");
        privacyProtocolUrl = json.optString("privacyProtocolUrl");
        JSONObject u = json.optJSONObject("update");
        update = u == null ? null : new UpdateConfig(u);
        JSONObject c = json.optJSONObject("community");
        community = c == null ? null : new Community(c);
        reviewThreshold = (float) json.optDouble("reviewThreshold", 4.0);
        channelId = json.optString("channelId");
    }

    public String getSource() {
        return source;
    }

    public String getThinkingAppId() {
        return thinkingAppId;
    }

    public String getThinkingServerUrl() {
        return thinkingServerUrl;
    }

    public String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }

    public JSONObject getFeatures() {
        return features;
    }

    public boolean isPrivacyEnabled() {
        return privacyEnabled;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public boolean isAutoLoginEnabled() {
        return autoLoginEnabled;
    }

    public boolean isPayEnabled() {
        return payEnabled;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public UpdateConfig getUpdate() {
        return update;
    }

    public Community getCommunity() {
        return community;
    }

    public float getReviewThreshold() {
        return reviewThreshold;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Community urls by section id; "default" is the community home.
     */
    public static class Community {
        private final JSONObject urls;

        public Community(JSONObject urls) {
            this.urls = urls;
        }

        /**
         * The section's url; a null or empty id gives the community home ("default").
         */
        public String getUrl(String sectionId) {
            return urls.optString(TextUtils.isEmpty(sectionId) ? "default" : sectionId, null);
        }
    }
}
