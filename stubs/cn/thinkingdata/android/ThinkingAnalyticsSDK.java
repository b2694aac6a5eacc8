// Stand-in for ThinkingData's ThinkingAnalyticsSDK (2.8.x shape): events (with super properties) are kept in memory
// and logged; the device id and distinct id are made once per install (SharedPreferences).
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Unlike the real SDK, which sends events to the config's server URL, this stub uploads nothing.
 * Its tracked events carry no event time or preset properties, and user-property operations are
 * applied to the local userProperties object instead of on the server.
 */
public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static boolean trackLog;

    public final List<Pair<String, JSONObject>> events = new ArrayList<>();
    private final TDConfig config;
    private final SharedPreferences prefs;
    private final JSONObject superProperties = new JSONObject();
    public final JSONObject userProperties = new JSONObject();
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.prefs = config.context.getSharedPreferences("thinkingdata_standin_" + config.appId, Context.MODE_PRIVATE);
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    private synchronized String id(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public void setSuperProperties(JSONObject properties) {
        synchronized (superProperties) {
            try {
                for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                    String key = it.next();
                    superProperties.put(key, properties.get(key));
                }
            } catch (JSONException e) {
                Log.e("ThinkingAnalyticsSDK", "setSuperProperties: " + e);
            }
        }
    }

    /**
     * Only APP_INSTALL and APP_START take effect in this stub, and both are recorded at once. The
     * other types are ignored here, while the real SDK records app end, crash, screen view and
     * click events as the app runs.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        if (eventTypeList.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            track("ta_app_install", null);
        }
        if (eventTypeList.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", null);
        }
    }

    public String getDeviceId() {
        return id("device_id");
    }

    public String getDistinctId() {
        return id("distinct_id");
    }

    public JSONObject getSuperProperties() {
        synchronized (superProperties) {
            try {
                return new JSONObject(superProperties.toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    /**
     * This stub fills only seven fields, fewer than the real preset properties, which also hold
     * values such as the app version and network type.
     */
    public TDPresetProperties getPresetProperties() {
        JSONObject preset = new JSONObject();
        try {
            preset.put("#device_id", getDeviceId());
            preset.put("#os", "Android");
            preset.put("#os_version", Build.VERSION.RELEASE);
            preset.put("#manufacturer", Build.MANUFACTURER);
            preset.put("#device_model", Build.MODEL);
            preset.put("#bundle_id", config.context.getPackageName());
            preset.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
        } catch (JSONException e) {
            Log.e("ThinkingAnalyticsSDK", "getPresetProperties: " + e);
        }
        return new TDPresetProperties(preset);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject event = getSuperProperties();
        try {
            if (properties != null) {
                for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                    String key = it.next();
                    event.put(key, properties.get(key));
                }
            }
            event.put("#distinct_id", getDistinctId());
            event.put("#account_id", accountId);
        } catch (JSONException e) {
            Log.e("ThinkingAnalyticsSDK", "track: " + e);
        }
        synchronized (events) {
            events.add(new Pair<>(eventName, event));
        }
        if (trackLog) {
            Log.i("ThinkingAnalyticsSDK", "track " + eventName + " to " + config.serverUrl + ": " + event);
        }
    }

    public void user_set(JSONObject properties) {
        user("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        user("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) {
        user("user_add", properties);
    }

    public void user_append(JSONObject properties) {
        user("user_append", properties);
    }

    public void user_unset(String... properties) {
        JSONObject keys = new JSONObject();
        try {
            for (String key : properties) {
                keys.put(key, 0);
            }
        } catch (JSONException e) {
            Log.e("ThinkingAnalyticsSDK", "user_unset: " + e);
        }
        user("user_unset", keys);
    }

    public void user_delete() {
        user("user_delete", new JSONObject());
    }

    // Applies one user-property operation to the user's properties, keeping and logging it like an event.
    private void user(String type, JSONObject properties) {
        if (properties == null) {
            properties = new JSONObject();
        }
        synchronized (userProperties) {
            try {
                JSONArray names = userProperties.names();
                for (int i = 0; type.equals("user_delete") && names != null && i < names.length(); i++) {
                    userProperties.remove(names.getString(i));
                }
                for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object value = properties.get(key);
                    if (type.equals("user_set") || (type.equals("user_setOnce") && !userProperties.has(key))) {
                        userProperties.put(key, value);
                    } else if (type.equals("user_add")) {
                        userProperties.put(key, userProperties.optDouble(key, 0) + ((Number) value).doubleValue());
                    } else if (type.equals("user_append")) {
                        JSONArray list = userProperties.optJSONArray(key);
                        if (list == null) {
                            list = new JSONArray();
                            userProperties.put(key, list);
                        }
                        for (int i = 0; value instanceof JSONArray && i < ((JSONArray) value).length(); i++) {
                            list.put(((JSONArray) value).get(i));
                        }
                    } else if (type.equals("user_unset")) {
                        userProperties.remove(key);
                    }
                }
            } catch (JSONException | ClassCastException e) {
                Log.e("ThinkingAnalyticsSDK", type + ": " + e);
            }
        }
        synchronized (events) {
            events.add(new Pair<>(type, properties));
        }
        if (trackLog) {
            Log.i("ThinkingAnalyticsSDK", type + " " + properties + " account=" + accountId + " -> " + userProperties);
        }
    }

    public void login(String loginId) {
        accountId = loginId;
    }

    public void logout() {
        accountId = null;
    }

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK
    }
}
