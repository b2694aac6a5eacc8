/*
 * Holds the init request fields, set one by one through setters; with no getters, the values can
 * only be read by reflection over the fields. A field never set keeps its default, 0 for platform
 * and null for each string.
 */
package com.sf.sdk.model;

/**
 * Body of the SDK init request (platform 1 = Android); sent as Gson JSON.
 */
public class InitRequest {
    private int platform;
    private String deviceId;
    private String channelId;
    private String appVersion;
    private String appPackage;
    private String appName;

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
