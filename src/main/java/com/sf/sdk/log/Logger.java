/*
 * Extends SdkLogger with an info overload that also logs a throwable.
 */
package com.sf.sdk.log;

import android.util.Log;

public class Logger extends SdkLogger {
    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }
}
