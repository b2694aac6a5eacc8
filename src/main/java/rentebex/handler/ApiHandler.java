package rentebex.handler;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import haxe.ds.StringMap;
import haxe.root.V3Sign;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * KengSDK 接口请求：POST JSON，回调在主线程。v2 根地址为 meta-data KENG_API_ROOT，v3 为 KENG_API_ROOTV3。
 */
public class ApiHandler {
    public static String rootv3 = Utils.getMetaDataKey("KENG_API_ROOTV3");
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(String path, Map<String, Object> params, PostListener l) {
        request(Utils.getMetaDataKey("KENG_API_ROOT") + path, new JSONObject(params), l);
    }

    /** v3 请求：参数转为简单值后用 V3Sign 以 appKey 签名，签名放入 signature */
    public static void post(String url, Map params, PostListener l, String appKey) {
        StringMap<Object> map = new StringMap<Object>();
        JSONObject body = new JSONObject();
        try {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                if (value == null) continue;
                if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                    value = String.valueOf(JSONObject.wrap(value));
                }
                map.set(String.valueOf(key), value);
                body.put(String.valueOf(key), value);
            }
            body.put(V3Sign.SIGNATURE, V3Sign.getSign(map, appKey));
        } catch (Exception e) {
            ZLog.error("v3请求参数错误：", String.valueOf(e));
        }
        request(url, body, l);
    }

    public static void postv3(String path, Map<String, Object> params, PostListener l) {
        post(rootv3 + path, params, l, Utils.getMetaDataKey("KENG_V3_APPKEY"));
    }

    private static void request(final String url, final JSONObject body, final PostListener l) {
        ZLog.log("请求：" + url, body.toString());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(body.toString().getBytes("UTF-8"));
                    os.close();
                    int code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                    conn.disconnect();
                    error = buf.toString("UTF-8");
                    if (code == HttpURLConnection.HTTP_OK) json = new JSONObject(error);
                    else error = "HTTP " + code + " " + error;
                } catch (Exception e) {
                    error = "网络异常：" + e.getMessage();
                }
                final JSONObject result = json;
                final String msg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) ZLog.error("请求失败：" + url, msg);
                        if (l == null) return;
                        if (result != null) l.onSuccess(result);
                        else l.onError(msg);
                    }
                });
            }
        });
    }
}
