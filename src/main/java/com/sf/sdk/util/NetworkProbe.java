package com.sf.sdk.util;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.core.AppContext;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.model.DomainInfo;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking network checks (DNS lookup and a timed HTTP GET); results go to the log.
 */
public class NetworkProbe {

    /**
     * Checks the API host during init.
     */
    public static void probe(String apiUrl) {
        SdkLogger.info("SFSDK", "Network probe " + apiUrl + ": " + check(apiUrl));
    }

    /**
     * Checks the API url (or the domain-config url before it is known), logged under the ping id
     * of the network_error event.
     */
    public static void diagnose(String pingId) {
        DomainInfo domain = SdkCore.getInstance().getDomainInfo();
        String url = domain != null ? domain.getApiUrl() : AppUtils.getMetaData(AppContext.get(), "SF_DOMAIN_URL");
        SdkLogger.info("SFSDK", "Network diagnose ping_id:" + pingId + ", network:" + NetworkUtils.getNetworkType() + ", " + check(url));
    }

    private static String check(String url) {
        if (TextUtils.isEmpty(url)) {
            return "no url";
        }
        return resolve(Uri.parse(url).getHost()) + "; " + get(url);
    }

    /**
     * "dns host -> [ips] in N ms", or the failure.
     */
    public static String resolve(String host) {
        long start = SystemClock.elapsedRealtime();
        try {
            List<String> ips = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
            return "dns " + host + " -> " + ips + " in " + (SystemClock.elapsedRealtime() - start) + "ms";
        } catch (Exception e) {
            return "dns " + host + " failed: " + e;
        }
    }

    private static String get(String url) {
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int code = conn.getResponseCode();
            return "http " + code + " in " + (SystemClock.elapsedRealtime() - start) + "ms";
        } catch (Exception e) {
            return "http failed: " + e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
