package com.sf.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device and app identifiers.
 */
public class DeviceUtils {

    /**
     * A random id made on first use and kept in Prefs, so it stays the same for this install.
     */
    public static synchronized String getDeviceId() {
        return storedId("sf.device_id");
    }

    /**
     * There are no Play services here: the advertising id is generated once and cached.
     */
    public static synchronized String getAdvertisingId() {
        return storedId("sf.advertising_id");
    }

    private static String storedId(String key) {
        String id = Prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            Prefs.putString(key, id);
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
