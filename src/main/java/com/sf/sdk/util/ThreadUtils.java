/*
 * Forwards main-thread and delayed runs to UiUtils, sharing its one main-looper Handler.
 */
package com.sf.sdk.util;

public class ThreadUtils {
    public static void runDelayed(Runnable runnable, long delayMillis) {
        UiUtils.postDelayed(runnable, delayMillis);
    }

    public static void runOnMainThread(Runnable runnable) {
        UiUtils.runOnUiThread(runnable);
    }
}
