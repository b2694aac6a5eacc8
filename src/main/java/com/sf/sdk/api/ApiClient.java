package com.sf.sdk.api;

import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.config.AppInfo;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.model.DomainInfo;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SF server client: JSON POST to the domain apiUrl + path, replies {"code":0,"msg":"ok","data":...}.
 */
public class ApiClient {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void post(String path, JSONObject body, RequestCallback<JSONObject> cb) {
        DomainInfo domain = SdkCore.getInstance().getDomainInfo();
        if (domain == null || domain.getApiUrl() == null) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.onFailed(-1, "The domain config is not ready.");
                }
            });
            return;
        }
        postUrl(domain.getApiUrl() + path, body, cb);
    }

    /**
     * Adds appId, appKey and deviceId to the body, sends it off the main thread and calls back on the main thread.
     */
    public static void postUrl(final String url, final JSONObject body, final RequestCallback<JSONObject> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    AppInfo info = SdkCore.getInstance().getAppInfo();
                    SFInitParams params = SdkCore.getInstance().getInitParams();
                    JSONObject json = body == null ? new JSONObject() : body;
                    json.put("appId", params != null ? params.getAppID() : info == null ? null : info.getAppId());
                    json.put("appKey", params != null ? params.getAppKey() : info == null ? null : info.getAppKey());
                    json.put("deviceId", DeviceUtils.getDeviceId());
                    JSONObject reply = new JSONObject(request(url, json.toString()));
                    code = reply.optInt("code", -1);
                    msg = reply.optString("msg");
                    Object value = reply.opt("data");
                    if (value instanceof JSONArray) {
                        data = new JSONObject().put("list", value);
                    } else {
                        data = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
                    }
                } catch (Exception e) {
                    code = -1;
                    msg = e.getMessage();
                    SdkLogger.error("SFSDK", "Request failed: " + url + ", " + e);
                }
                final int rc = code;
                final String rm = msg;
                final JSONObject rd = data;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cb == null) {
                            return;
                        }
                        if (rc == 0) {
                            cb.onSuccess(rd);
                        } else {
                            cb.onFailed(rc, rm);
                        }
                    }
                });
            }
        });
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
