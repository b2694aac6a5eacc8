package com.sf.sdk.data;

import com.google.gson.Gson;

/**
 * AppsFlyer identifiers read once its start succeeded.
 */
public class SFAppsFlyerData {
    private String sdkVersion;
    private String appsFlyerUID;
    private String attributionId;
    private String outOfStore;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppsFlyerUID(String appsFlyerUID) {
        this.appsFlyerUID = appsFlyerUID;
    }

    public void setAttributionId(String attributionId) {
        this.attributionId = attributionId;
    }

    public void setOutOfStore(String outOfStore) {
        this.outOfStore = outOfStore;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
