/*
 * Connects Firebase Analytics to the plugin lifecycle: init gets the FirebaseAnalytics instance,
 * adds android_id as a default event parameter, turns collection on and marks the plugin
 * initialized at once. A task on the platform executor then builds an SFFirebaseData snapshot,
 * stores it in SdkCore and reports it as "firebase_success" on the "thinkingdata" platform.
 * trackEvent logs to Firebase and calls the listener on the caller's thread, and the account hooks
 * set or clear the Firebase user id.
 */
package com.sf.sdk.plugin.analytics.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.bundle.BundleUtils;
import com.sf.sdk.log.Logger;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.model.DeletionData;
import com.sf.sdk.model.PluginParams;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.platform.SFPlatformImpl;
import com.sf.sdk.service.ServiceChecker;

import java.util.HashMap;
import java.util.Map;

public class Firebase extends BaseAnalytics {

    /**
     * Set only in init; every other method uses it, so init must run first.
     */
    private FirebaseAnalytics analytics;

    @Override
    public void init(Context context, String pluginName, PluginParams params) {
        super.init(context, pluginName, params);

        final long startTime = SystemClock.elapsedRealtime();

        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());

        Bundle parameters = new Bundle();
        parameters.putString("android_id", DeviceUtils.getAndroidId(context));
        // Default parameters go with every event logged after this, so each Firebase event carries
        // android_id.
        analytics.setDefaultEventParameters(parameters);
        analytics.setAnalyticsCollectionEnabled(true);

        // Covers only the synchronous setup above, not the snapshot built on the executor.
        final long timeInterval = SystemClock.elapsedRealtime() - startTime;

        // The snapshot and report run on the platform executor, so initialized below can turn true
        // before this task runs.
        SFPlatformImpl.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                final SFFirebaseData data = buildData();
                SdkCore.getInstance().setFirebaseData(data);

                Logger.debug("SFSDK", "FirebaseData: " + data.toJson());

                Map<String, Object> params = new HashMap<>();
                params.put("success", true);
                params.put("plugin", pluginName);
                params.put("content", data.toJson());
                params.put("time_interval", timeInterval + "ms");

                trackEvent("thinkingdata", "firebase_success", params);
            }
        });

        initialized = true;
        Logger.info("SFSDK", "Firebase init successfully.");
    }

    /**
     * The instance id is read directly, while session id and app instance id are set by success
     * listeners when their tasks finish.
     */
    private SFFirebaseData buildData() {
        final SFFirebaseData data = new SFFirebaseData();
        data.setFirebaseInstanceId(analytics.getFirebaseInstanceId());
        analytics.getSessionId().addOnSuccessListener(new OnSuccessListener<Long>() {
            @Override
            public void onSuccess(Long s) {
                data.setSessionId(s);
            }
        });
        analytics.getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                data.setAppInstanceId(s);
            }
        });
        return data;
    }

    @Override
    public boolean isAvailable() {
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            // Needs both the Firebase Analytics class on the classpath and
            // ServiceChecker.isAvailable() to be true.
            return ServiceChecker.isAvailable();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void trackEvent(String platform, String eventName, Map<String, Object> params, SFRequestListener listener) {
        super.trackEvent(platform, eventName, params, listener);

        String event = buildEventName(platform, eventName);
        // Any exception while converting params or logging is reported to the listener as failure
        // code 1 with the exception message.
        try {
            analytics.logEvent(event, BundleUtils.toBundle(params));
            Logger.info("SFSDK", "Firebase event " + event + " uploaded successfully.");

            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            Logger.error("SFSDK", "Firebase event " + event + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();

            if (listener != null) {
                listener.onFailed(1, e.getMessage());
            }
        }
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        analytics.setUserId(userId);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // Clears the user id so later events are not tied to the signed-out account.
        analytics.setUserId(null);
    }

    @Override
    public void onAccountDeleted(DeletionData data) {
        super.onAccountDeleted(data);
        analytics.setUserId(null);
    }
}
