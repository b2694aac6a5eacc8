package com.sf.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Package info, manifest meta-data and the payment code's names for the UiUtils helpers.
 */
public class AppUtils {

    public static long getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A meta-data value as text (numeric values come back from the Bundle as numbers), or null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getStringRes(Context context, String key) {
        return UiUtils.getString(context, key);
    }

    public static void runOnMainThread(Runnable runnable) {
        UiUtils.runOnUiThread(runnable);
    }

    public static void showToast(Activity activity, String text) {
        UiUtils.showToast(activity, text);
    }
}
