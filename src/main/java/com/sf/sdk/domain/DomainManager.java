package com.sf.sdk.domain;

import com.sf.sdk.api.ApiClient;
import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.core.AppContext;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.function.ValueCallback;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Requests the domain config (api url, customer url, backup domain, game domains and ips) from the
 * url in the manifest meta-data SF_DOMAIN_URL, stores it in SdkCore and tells the waiting listeners.
 */
public class DomainManager {

    private static final List<ValueCallback<DomainConfig>> listeners = new ArrayList<>();
    private static volatile boolean requested;
    private static volatile boolean requesting;

    public static boolean isRequested() {
        return requested;
    }

    /**
     * The listener is called once, on the main thread, after the next successful request. When no
     * request is running (the last one failed), a new one starts.
     */
    public static void addListener(ValueCallback<DomainConfig> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        if (!requesting) {
            refresh();
        }
    }

    public static void refresh() {
        if (requesting) {
            return;
        }
        requesting = true;
        String url = AppUtils.getMetaData(AppContext.get(), "SF_DOMAIN_URL");
        ApiClient.postUrl(url, new JSONObject(), new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                DomainConfig config = new DomainConfig(data);
                SdkCore.getInstance().setDomainConfig(config);
                requested = true;
                requesting = false;
                List<ValueCallback<DomainConfig>> waiting;
                synchronized (listeners) {
                    waiting = new ArrayList<>(listeners);
                    listeners.clear();
                }
                for (ValueCallback<DomainConfig> listener : waiting) {
                    listener.accept(config);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                SdkLogger.error("SFSDK", "The domain config request failed. code:" + code + "; message:" + message);
                requested = true;
                requesting = false;
            }
        });
    }
}
