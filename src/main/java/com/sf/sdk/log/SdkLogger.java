/*
 * Wraps android.util.Log in static methods for four levels, of which only debug is gated by a
 * shared flag.
 */
package com.sf.sdk.log;

import android.util.Log;

/**
 * The SDK's log wrapper; Logger adds a throwable form. Debug lines need setDebugEnabled(true).
 */
public class SdkLogger {
    /**
     * Volatile, so a change made on one thread is seen by logging on others; it starts false,
     * which drops debug lines.
     */
    public static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
