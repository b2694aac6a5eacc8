// Stand-in for Firebase Analytics: events (with the default parameters) are kept in memory and logged; the app
// instance id and installation id are made once per install (SharedPreferences), the session id at first use.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /**
     * This list is not part of the Firebase API: it records each event logged while collection is
     * enabled, with the defaults merged in, and writers lock on the list itself.
     */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final SharedPreferences prefs;
    /**
     * This session id is fixed when the instance is made and stays for the whole process, whereas
     * Analytics starts a new session after a period of inactivity.
     */
    private final long sessionId = System.currentTimeMillis() / 1000;
    private final Bundle defaults = new Bundle();
    private boolean enabled = true;
    private String userId;

    private FirebaseAnalytics(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("firebase_analytics_standin", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    private synchronized String id(String key, boolean fid) {
        String id = prefs.getString(key, null);
        if (id == null) {
            UUID uuid = UUID.randomUUID();
            if (fid) {
                byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
                id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
            } else {
                id = uuid.toString().replace("-", "");
            }
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        synchronized (defaults) {
            defaults.clear();
            if (parameters != null) {
                defaults.putAll(parameters);
            }
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFirebaseInstanceId() {
        return id("fid", true);
    }

    public Task<Long> getSessionId() {
        return new Task<>(enabled ? sessionId : null);
    }

    public Task<String> getAppInstanceId() {
        return new Task<>(enabled ? id("app_instance_id", false) : null);
    }

    /**
     * Unlike Firebase, this makes no checks on names or parameters, so events the SDK would drop
     * are recorded as given.
     */
    public void logEvent(String name, Bundle params) {
        if (!enabled) {
            return;
        }
        Bundle event = new Bundle();
        synchronized (defaults) {
            event.putAll(defaults);
        }
        if (params != null) {
            event.putAll(params);
        }
        synchronized (events) {
            events.add(new Pair<>(name, event));
        }
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + event + " user=" + userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
