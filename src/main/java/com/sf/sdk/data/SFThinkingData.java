/*
 * Collects ThinkingData ids and two property objects through setters and turns them into one JSON
 * string in toJson.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ThinkingData identifiers and properties.
 */
public class SFThinkingData {
    private String sdkVersion;
    private String deviceId;
    private String distinctId;
    private JSONObject superProperties;
    private JSONObject presetProperties;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public void setSuperProperties(JSONObject superProperties) {
        this.superProperties = superProperties;
    }

    public void setPresetProperties(JSONObject presetProperties) {
        this.presetProperties = presetProperties;
    }

    public String toJson() {
        try {
            // put with a null value drops the key, so unset fields are absent from the string; the
            // two property objects are nested as JSON objects, not as quoted strings.
            return new JSONObject().put("sdkVersion", sdkVersion).put("deviceId", deviceId).put("distinctId", distinctId)
                    .put("superProperties", superProperties).put("presetProperties", presetProperties).toString();
        } catch (JSONException e) {
            // On a JSONException the caller gets an empty JSON object instead of an exception.
            return "{}";
        }
    }
}
