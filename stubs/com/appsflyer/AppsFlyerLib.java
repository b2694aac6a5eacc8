// Stand-in for AppsFlyer's AppsFlyerLib (6.x shape): events are kept in memory and logged; the AppsFlyer UID is made
// once per install (SharedPreferences). Without a dev key, start and logEvent fail as the real SDK does (code 41).
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final String TAG = "AppsFlyerLib";

    /**
     * This list is not part of AppsFlyer's API: it records each event accepted while a dev key is
     * set, and writers lock on the list itself.
     */
    public final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean collectAndroidId;
    private String devKey;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCollectAndroidID(boolean collectAndroidId) {
        this.collectAndroidId = collectAndroidId;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (!TextUtils.isEmpty(devKey)) {
            this.devKey = devKey;
        }
        // This start sends no attribution request: it only logs, then reports success or the
        // missing-key error.
        Log.i(TAG, "start uid=" + getAppsFlyerUID(context) + " collectAndroidId=" + collectAndroidId + " debugLog=" + debugLog);
        answer(listener);
    }

    private void answer(final AppsFlyerRequestListener listener) {
        final boolean ok = !TextUtils.isEmpty(devKey);
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onError(41, "No dev key");
                }
            }
        });
    }

    /**
     * This version is a fixed string, whereas the real SDK reports its own build.
     */
    public String getSdkVersion() {
        return "version: 6.12.2 (build 1)";
    }

    public String getAttributionId(Context context) {
        // The real SDK reads it from the Facebook app, which is not installed here.
        return null;
    }

    public String getOutOfStore(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null || meta.get("AF_STORE") == null ? null : String.valueOf(meta.get("AF_STORE"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        if (!TextUtils.isEmpty(devKey)) {
            Map<String, Object> values = eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues);
            synchronized (events) {
                events.add(new Pair<>(eventName, values));
            }
            Log.i(TAG, "logEvent " + eventName + " " + values + " customerUserId=" + customerUserId);
        }
        answer(listener);
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }
}
