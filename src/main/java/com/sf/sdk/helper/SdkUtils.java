/*
 * Reports the SDK version, checks a role type and opens a url or a Play Store page outside the
 * app. Both openers build a view intent and hand it to start, which launches it as a new task and
 * turns any failure into a logged false.
 */
package com.sf.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sf.sdk.log.SdkLogger;

/**
 * SDK version, role type check and opening urls and the store outside the app.
 */
public class SdkUtils {

    private static final String SDK_VERSION = "1.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Any positive type passes; only 1 to 4 are submitted.
     */
    public static boolean isValidRoleType(int type) {
        // Zero and negative types fail and any positive type passes, e.g. 7 returns true.
        return type > 0;
    }

    public static boolean openUrl(Context context, String url) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean openAppStore(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Restricts the intent to the Play Store app, so where that app is absent the launch
        // throws and start returns false.
        intent.setPackage("com.android.vending");
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // Required when the context is not an activity, since starting an activity from such a
            // context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            SdkLogger.error("SFSDK", "Failed to open " + intent.getData() + ": " + e.getMessage());
            return false;
        }
    }
}
