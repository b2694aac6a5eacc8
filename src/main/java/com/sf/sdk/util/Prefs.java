/*
 * Wraps one private SharedPreferences file named sf_sdk, fetched from AppContext on every call; a
 * read returns the given default when the key is absent.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.sdk.core.AppContext;

/**
 * The SDK's SharedPreferences file.
 */
public class Prefs {
    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("sf_sdk", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        // apply returns before the write reaches disk, but the new value is already visible to the
        // next read in this process.
        prefs().edit().putString(key, value).apply();
    }
}
