package com.sf.sdk.core;

import android.content.Context;

import com.sf.sdk.config.AppInfo;
import com.sf.sdk.config.SdkConfig;
import com.sf.sdk.config.UpdateConfig;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.DomainInfo;
import com.sf.sdk.util.AppUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * SDK state: the config (bundled asset first, then the server's init reply), app info, init
 * params, domain config and the analytics plugins' data.
 */
public class SdkCore {
    private static final SdkCore instance = new SdkCore();

    private volatile SdkConfig config = new SdkConfig(new JSONObject());
    private AppInfo appInfo;
    private SFInitParams initParams;
    private volatile DomainConfig domainConfig;
    private volatile SFAppsFlyerData appsFlyerData;
    private volatile SFFirebaseData firebaseData;
    private volatile SFThinkingData thinkingData;

    public static SdkCore getInstance() {
        return instance;
    }

    /**
     * Reads the bundled assets/sf_config.json and the SF_APP_ID, SF_APP_KEY and SF_ORIENTATION
     * meta-data. Called once by SFApplication before anything reads the config.
     */
    public void loadBundled(Context context) {
        try (InputStream in = context.getAssets().open("sf_config.json")) {
            config = new SdkConfig(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (Exception e) {
            SdkLogger.error("SFSDK", "Failed to load the bundled sf_config.json: " + e.getMessage());
        }
        appInfo = new AppInfo(AppUtils.getMetaData(context, "SF_APP_ID"), AppUtils.getMetaData(context, "SF_APP_KEY"),
                AppUtils.getMetaData(context, "SF_ORIENTATION"));
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setConfig(SdkConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setInitParams(SFInitParams initParams) {
        this.initParams = initParams;
    }

    public SFInitParams getInitParams() {
        return initParams;
    }

    public String getChannelId() {
        return config.getChannelId();
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }

    public void setDomainConfig(DomainConfig domainConfig) {
        this.domainConfig = domainConfig;
    }

    public DomainInfo getDomainInfo() {
        DomainConfig domain = domainConfig;
        return domain == null ? null : domain.getDomainInfo();
    }

    public boolean isPrivacyEnabled() {
        return config.isPrivacyEnabled();
    }

    public boolean isLoginEnabled() {
        return config.isLoginEnabled();
    }

    public boolean isAutoLoginEnabled() {
        return config.isAutoLoginEnabled();
    }

    public boolean isPayEnabled() {
        return config.isPayEnabled();
    }

    public String getUserProtocolUrl() {
        return config.getUserProtocolUrl();
    }

    public String getPrivacyProtocolUrl() {
        return config.getPrivacyProtocolUrl();
    }

    public UpdateConfig getUpdateConfig() {
        return config.getUpdate();
    }

    public SdkConfig.Community getCommunityConfig() {
        return config.getCommunity();
    }

    public float getReviewThreshold() {
        return config.getReviewThreshold();
    }

    public SFAppsFlyerData getAppsFlyerData() {
        return appsFlyerData;
    }

    public void setAppsFlyerData(SFAppsFlyerData appsFlyerData) {
        this.appsFlyerData = appsFlyerData;
    }

    public SFFirebaseData getFirebaseData() {
        return firebaseData;
    }

    public void setFirebaseData(SFFirebaseData firebaseData) {
        this.firebaseData = firebaseData;
    }

    public SFThinkingData getThinkingData() {
        return thinkingData;
    }

    public void setThinkingData(SFThinkingData thinkingData) {
        this.thinkingData = thinkingData;
    }
}
