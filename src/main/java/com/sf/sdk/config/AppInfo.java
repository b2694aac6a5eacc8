package com.sf.sdk.config;

/**
 * App id, key and orientation from the manifest meta-data SF_APP_ID, SF_APP_KEY, SF_ORIENTATION.
 */
public class AppInfo {
    private final String appId;
    private final String appKey;
    private final String orientation;

    public AppInfo(String appId, String appKey, String orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getOrientation() {
        return orientation;
    }
}
