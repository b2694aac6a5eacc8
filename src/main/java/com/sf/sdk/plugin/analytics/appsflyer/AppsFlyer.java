/*
 * Wires the AppsFlyer SDK into the plugin's analytics lifecycle: init reads the dev key,
 * configures and starts AppsFlyer, and on the first start success stores an SFAppsFlyerData
 * snapshot in SdkCore and calls onInitSuccess. Init progress, success and failure are reported as
 * events on the "thinkingdata" platform, each sent 500 ms later through reportDelayed. trackEvent
 * forwards events to AppsFlyer and posts the listener result to the main thread. setUserId,
 * onLogout and onAccountDeleted keep the AppsFlyer customer user id in step with the signed-in
 * account.
 */
package com.sf.sdk.plugin.analytics.appsflyer;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.log.Logger;
import com.sf.sdk.util.ThreadUtils;
import com.sf.sdk.model.DeletionData;
import com.sf.sdk.model.PluginParams;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.platform.SFPlatformImpl;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer extends BaseAnalytics {

    /**
     * Leaves the plugin disabled and returns before touching AppsFlyer when no dev key is
     * configured; otherwise init sets things up, and initialized only turns true later, in the
     * start callback.
     */
    @Override
    public void init(Context context, String pluginName, PluginParams params) {
        super.init(context, pluginName, params);

        final long startTime = SystemClock.elapsedRealtime();

        final String devKey = SdkCore.getInstance().getConfig().getAppsFlyerDevKey();
        if (TextUtils.isEmpty(devKey)) {
            enabled = false;
            Logger.error("SFSDK", "AppsFlyer dev key is null or empty.");
            return;
        } else {
            // Only the first four characters are logged, so "abcdefgh" shows as "abcd****" and a
            // two-character key shows both characters followed by "****".
            Logger.info("SFSDK", "AppsFlyer dev key:" + devKey.substring(0, Math.min(4, devKey.length())) + "****");
        }

        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("appsflyer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        // Sent before start is called, so this event records the UID as AppsFlyer reports it at
        // that moment.
        reportDelayed("appsflyer_init", eventParams);

        AppsFlyerLib.getInstance().setDebugLog(SFPlatformImpl.getInstance().isDebugMode());
        AppsFlyerLib.getInstance().setCollectAndroidID(true);

        // Start with the current activity when there is one, otherwise with the given context
        Context ac = SFPlatformImpl.getInstance().getCurrentActivity();
        if (ac == null) {
            ac = context;
        }

        // The SDK is initialised with the application context and no conversion listener, while
        // start below gets the activity, or the plain context if there is none.
        AppsFlyerLib.getInstance().init(devKey, null, context.getApplicationContext());
        AppsFlyerLib.getInstance().start(ac, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // Guards against a repeated success callback, so the data snapshot, the success
                // event and onInitSuccess happen at most once per instance.
                if (initialized) {
                    return;
                }
                initialized = true;

                final long timeInterval = SystemClock.elapsedRealtime() - startTime;

                final SFAppsFlyerData data = buildData();
                SdkCore.getInstance().setAppsFlyerData(data);

                Logger.debug("SFSDK", "AppsFlyerData: " + data.toJson());

                Map<String, Object> params = new HashMap<>();
                // Always true here, because initialized was set just above.
                params.put("success", initialized);
                params.put("plugin", pluginName);
                params.put("content", data.toJson());
                params.put("time_interval", timeInterval + "ms");

                reportDelayed("appsflyer_success", params);

                Logger.info("SFSDK", "AppsFlyer init successfully.");
                onInitSuccess();
            }

            @Override
            public void onError(final int http_code, final String http_result) {
                // Does not call onInitSuccess, so a failed start leaves initialized as it was.
                Logger.error("SFSDK", "AppsFlyer init failed.[" + http_code + "]" + http_result);

                // The failure report is handed to AnalyticsManager.runWhenPluginReady keyed on
                // "thinkingdata" and is also delayed by reportDelayed once it runs.
                AnalyticsManager.getInstance().runWhenPluginReady("thinkingdata", new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        // False unless an earlier start already succeeded.
                        params.put("success", initialized);
                        params.put("http_code", http_code);
                        params.put("http_result", http_result);

                        reportDelayed("appsflyer_failed", params);
                    }
                });
            }
        });
        Logger.info("SFSDK", "AppsFlyer init end.");
    }

    // Sends the event through the thinkingdata plugin after a short delay
    private void reportDelayed(final String event, final Map<String, Object> params) {
        ThreadUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                trackEvent("thinkingdata", event, params);
            }
        }, 500);
    }

    /**
     * Reads the SDK version, UID, attribution id and out-of-store value from AppsFlyerLib using
     * the context kept by the base class.
     */
    private SFAppsFlyerData buildData() {
        SFAppsFlyerData data = new SFAppsFlyerData();
        data.setSdkVersion(AppsFlyerLib.getInstance().getSdkVersion());
        data.setAppsFlyerUID(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        data.setAttributionId(AppsFlyerLib.getInstance().getAttributionId(context));
        data.setOutOfStore(AppsFlyerLib.getInstance().getOutOfStore(context));

        return data;
    }

    /**
     * Reports whether the AppsFlyer library is on the classpath; Throwable is caught so that
     * class-loading errors also give false instead of crashing.
     */
    @Override
    public boolean isAvailable() {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void trackEvent(String platform, String eventName, final Map<String, Object> params, final SFRequestListener listener) {
        super.trackEvent(platform, eventName, params, listener);

        final String event = buildEventName(platform, eventName);

        // Both callbacks post to the main thread, so the listener is never called on the thread
        // AppsFlyer uses; a null listener is allowed and just skipped.
        AppsFlyerLib.getInstance().logEvent(context, event, params, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.info("SFSDK", "AppsFlyer event " + event + " uploaded successfully.");

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onError(final int http_code, final String http_result) {
                Logger.error("SFSDK", "AppsFlyer event " + event + " uploaded failed.\n[" + http_code + "]" + http_result);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(http_code, http_result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);

        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    @Override
    public void onLogout() {
        super.onLogout();

        // Passing null clears the customer user id set by setUserId.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    @Override
    public void onAccountDeleted(DeletionData data) {
        super.onAccountDeleted(data);

        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }
}
