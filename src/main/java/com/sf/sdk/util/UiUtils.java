/*
 * Posts work to the main thread through one Handler bound to the main Looper, and turns
 * "R.string.<name>" keys into app text; showToast uses both, so it works from any thread.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Locale;

/**
 * Main-thread helpers and "R.string.<name>" text lookup.
 */
public class UiUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Resolves "R.string.<name>" by resource name; any other text comes back unchanged.
     */
    public static String getString(Context context, String key) {
        if (context != null && key != null && key.startsWith("R.string.")) {
            // substring(9) drops the nine-character "R.string." prefix, so "R.string.ok" looks up
            // the string resource named "ok" in the app's package.
            int id = context.getResources().getIdentifier(key.substring(9), "string", context.getPackageName());
            // getIdentifier gives 0 for an unknown name, and the key itself is then returned.
            if (id != 0) {
                return context.getString(id);
            }
        }
        return key;
    }

    public static void showToast(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(() -> Toast.makeText(context, getString(context, text), Toast.LENGTH_SHORT).show());
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this call returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Always queued, even on the main thread; removeCallbacks drops a pending run of the same
     * Runnable instance.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
