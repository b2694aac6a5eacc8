/*
 * Connects the ThinkingData SDK to the plugin lifecycle: init needs both an app id and a server
 * URL, builds the shared SDK instance, registers android_id as a super property, turns on
 * auto-tracking and registers the instance with ThinkingHelper. It then stores an SFThinkingData
 * snapshot in SdkCore, logs "thinking_success" through its own trackEvent, marks itself
 * initialized and calls onInitSuccess, all on the calling thread. The sdk field is set only once
 * init gets past the config check, and every later method uses it. setUserId maps an empty id to
 * logout and any other id to login.
 */
package com.sf.sdk.plugin.analytics.thinking;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.log.Logger;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.model.DeletionData;
import com.sf.sdk.model.PluginParams;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.thinking.ThinkingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingData extends BaseAnalytics {

    private ThinkingAnalyticsSDK sdk;

    @Override
    public void init(Context context, String pluginName, PluginParams params) {
        super.init(context, pluginName, params);

        final long startTime = SystemClock.elapsedRealtime();

        String appId = SdkCore.getInstance().getConfig().getThinkingAppId();
        String url = SdkCore.getInstance().getConfig().getThinkingServerUrl();
        // If either value is null or empty the plugin is disabled and sdk stays null.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(url)) {
            enabled = false;
            Logger.error("SFSDK", "ThinkingData appId and serverUrl is null or empty.");
            return;
        } else {
            Logger.info("SFSDK", "ThinkingData appId:" + appId + ", serverUrl:" + url);
        }

        ThinkingAnalyticsSDK.enableTrackLog(true);

        sdk = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(context, appId, url));
        // Super properties are attached to every tracked event; a failure here is ignored and init
        // goes on.
        try {
            Map<String, String> properties = new HashMap<>();
            properties.put("android_id", DeviceUtils.getAndroidId(context));
            sdk.setSuperProperties(new JSONObject(properties));
        } catch (Exception e) {
        }

        // Turns on install, start, end, crash, screen view and click auto-tracking.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);

        sdk.enableAutoTrack(eventTypeList);

        ThinkingHelper.registerSdk(sdk);

        // Must come after sdk is assigned, because buildData reads every value from it.
        final SFThinkingData data = buildData();
        SdkCore.getInstance().setThinkingData(data);

        Logger.debug("SFSDK", "ThinkingData: " + data.toJson());

        final long timeInterval = SystemClock.elapsedRealtime() - startTime;
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("success", true);
        eventParams.put("plugin", pluginName);
        eventParams.put("content", data.toJson());
        eventParams.put("time_interval", timeInterval + "ms");

        // Sent before initialized is set and before onInitSuccess is called.
        trackEvent("thinkingdata", "thinking_success", eventParams);

        initialized = true;
        Logger.info("SFSDK", "ThinkingData init successfully.");

        onInitSuccess();
    }

    /**
     * The SDK version is a fixed string, not read from the library; the other fields come from the
     * live instance.
     */
    private SFThinkingData buildData() {
        final SFThinkingData data = new SFThinkingData();
        data.setSdkVersion("2.8.3");
        data.setDeviceId(sdk.getDeviceId());
        data.setDistinctId(sdk.getDistinctId());
        data.setSuperProperties(sdk.getSuperProperties());
        data.setPresetProperties(sdk.getPresetProperties().toEventPresetProperties());
        return data;
    }

    @Override
    public boolean isAvailable() {
        try {
            Class.forName("cn.thinkingdata.android.ThinkingAnalyticsSDK");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void trackEvent(String platform, String eventName, final Map<String, Object> params, final SFRequestListener listener) {
        super.trackEvent(platform, eventName, params, listener);

        String event = buildEventName(platform, eventName);
        // Converting params to a JSONObject and tracking share one try, so a failure in either
        // reaches the listener as code 1 with the exception message.
        try {
            JSONObject properties = new JSONObject(params);
            sdk.track(event, properties);
            Logger.info("SFSDK", "ThinkingData event " + event + " uploaded successfully.");

            if (listener != null) {
                listener.onSuccess();
            }
        } catch(Exception e) {
            Logger.error("SFSDK", "ThinkingData event " + event + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();

            if (listener != null) {
                listener.onFailed(1, e.getMessage());
            }
        }
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);

        // A null or empty id logs out instead of logging in with a blank id; for example, "" calls
        // logout and "u42" calls login("u42").
        if (TextUtils.isEmpty(userId)) {
            sdk.logout();
        } else {
            sdk.login(userId);
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();

        sdk.logout();
    }

    @Override
    public void onAccountDeleted(DeletionData data) {
        super.onAccountDeleted(data);

        // Deleting the account logs out just like onLogout, so later events carry no account id.
        sdk.logout();
    }
}
