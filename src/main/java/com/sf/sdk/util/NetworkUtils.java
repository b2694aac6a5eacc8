/*
 * Reads the active network from the system ConnectivityManager, reached through AppContext, and
 * reports whether it is connected and what type it is; both public methods go through
 * activeNetwork, so a missing service counts as no network.
 */
package com.sf.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sf.sdk.core.AppContext;

public class NetworkUtils {
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // A network can be active yet not connected, so both checks are needed.
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE" and so on; null when offline.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info == null ? null : info.getTypeName();
    }
}
