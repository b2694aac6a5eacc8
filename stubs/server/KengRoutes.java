/*
 * Stand-in for the KengSDK server (v2 API under /keng/v2/, signed v3 API under /keng/v3/), for tests and the start only.
 * All state is in memory: the clock gives the server time, real-name checks validate the ID, orders get new ids and
 * remember their state, error logs are kept, ad plans / products / announcements are the server's own settings below.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import haxe.ds.StringMap;
import haxe.root.V3Sign;

public class KengRoutes {
    /** Secret of the v3 API (the app's KENG_V3_APPKEY). */
    public static final String V3_APP_KEY = "kengv3appkey";
    /** Secret shared with the SF server, which signs its pay notifications with it (the app's SF_APP_KEY). */
    public static final String SF_APP_KEY = "sfappkey01";
    /** Order states, as the app's OrderStateConfig names them. */
    public static final int DELIVER = 0, DELIVERED = 1, NOT_EXIST = 2, SIGN_ERROR = 3;

    /** Channels in store review: getAdPlans answers review=true for them. */
    public static final Set<String> reviewChannels = new HashSet<>();
    /** Error logs received (v2 and v3), each the request body plus "api". */
    public static final List<JSONObject> errorLogs = new ArrayList<>();
    /** Orders by clientOrderId: productId, productName, money, token, payChannel, time, appId, state. */
    public static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Announcements the server lists (fields absent from an entry are sent as JSON null). */
    public static final List<JSONObject> announcements = new ArrayList<>();
    private static int orderSeq;

    static {
        try {
            announcements.add(new JSONObject().put("tag", "公告").put("title", "欢迎来到游戏")
                    .put("content", "欢迎来到游戏，祝您游戏愉快！"));
            announcements.add(new JSONObject().put("tag", "活动").put("title", "新手活动")
                    .put("html", "<p>新手七日登录即可领取奖励。</p>"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Products (pay codes of assets/kengpay.config) with their price in yuan. */
    private static final Object[][] PRODUCTS = {{"1001", 6, "60 Gems"}, {"1002", 30, "300 Gems"}, {"1003", 98, "980 Gems"}};

    public static synchronized JSONObject handle(String rest, String query, JSONObject body) throws Exception {
        if (rest.startsWith("v2/")) return v2(rest.substring(3), body);
        if (rest.startsWith("v3/")) return v3(rest.substring(3), body);
        return null;
    }

    private static JSONObject v2(String path, JSONObject body) throws Exception {
        switch (path) {
            case "kengsdk/api/getServerTime":
                return ok(System.currentTimeMillis());
            case "kengsdk/api/realNameCheck":
                return realNameCheck(body.optString("idNumber"), body.optString("name"));
            case "kengsdk/api/getAppProductList": {
                JSONArray list = new JSONArray();
                for (Object[] p : PRODUCTS) list.put(new JSONObject().put("productKey", p[0]).put("price", p[1]).put("name", p[2]));
                return ok(list);
            }
            case "statistics/api/reportErrorLog":
                errorLogs.add(new JSONObject(body.toString()).put("api", "v2"));
                return ok(null);
            case "kengsdk/api/getAdPlans":
                return ok(adPlans(body.optString("channel")));
            case "kengsdk/api/getOrderState":
                return orderState(body.optString("orderId"));
            case "kengsdk/api/getWaitingOrders": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> e : orders.entrySet()) {
                    JSONObject o = e.getValue();
                    if (!"paid".equals(o.getString("state")) || !body.optString("appId").equals(o.optString("appId"))) continue;
                    String productId = o.optString("productId");
                    list.put(new JSONObject().put("orderId", e.getKey()).put("productName", o.optString("productName"))
                            .put("desc", "支付渠道：" + o.optString("payChannel")).put("amount", o.optDouble("money", 0))
                            .put("time", o.optString("time")).put("payid", productId.matches("\\d{1,9}") ? Integer.parseInt(productId) : 0));
                }
                return ok(list);
            }
            case "kengsdk/api/getAnnouncements": {
                JSONArray list = new JSONArray();
                for (JSONObject a : announcements) {
                    JSONObject item = new JSONObject();
                    for (String key : new String[]{"tag", "title", "content", "url", "html", "imageH", "imageV"}) {
                        item.put(key, a.has(key) ? a.get(key) : JSONObject.NULL);
                    }
                    list.put(item);
                }
                return ok(list);
            }
        }
        return null;
    }

    private static JSONObject v3(String path, JSONObject body) throws Exception {
        String notify = "third/ns/pay/callback/sofish/";
        if (path.startsWith(notify)) return payCallback(path.substring(notify.length()), body);
        if (!path.equals("statistics/nl/report/error") && !path.equals("third/pay/order/create")) return null;
        if (!signed(body, V3_APP_KEY)) return reply(403, "签名错误");
        if (path.equals("statistics/nl/report/error")) {
            errorLogs.add(new JSONObject(body.toString()).put("api", "v3"));
            return ok(null);
        }
        if (body.optString("productId").isEmpty()) return reply(400, "缺少商品");
        String orderId = "K" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        orders.put(orderId, new JSONObject().put("productId", body.optString("productId"))
                .put("productName", body.optString("productName")).put("money", body.optDouble("money", 0))
                .put("token", body.opt("token")).put("payChannel", body.optString("payChannel"))
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("state", "created"));
        return ok(new JSONObject().put("clientOrderId", orderId));
    }

    /** SF's pay notification for an order: signed with the SF app key; marks the order paid. */
    private static JSONObject payCallback(String appId, JSONObject body) throws Exception {
        JSONObject order = orders.get(body.optString("cpOrderId"));
        if (order == null) return reply(404, "订单不存在");
        boolean created = "created".equals(order.getString("state"));
        if (!signed(body, SF_APP_KEY)) {
            if (created) order.put("state", "sign_error");
            return reply(403, "签名错误");
        }
        if (created && body.optInt("status", 1) == 1) {
            order.put("state", "paid").put("appId", appId).put("sfOrderId", body.optString("orderId"));
        }
        return ok(null);
    }

    /** A paid order is answered DELIVER once and counts as delivered from then on. */
    private static JSONObject orderState(String orderId) throws Exception {
        JSONObject order = orders.get(orderId);
        String state = order == null ? "none" : order.getString("state");
        switch (state) {
            case "paid":
                order.put("state", "delivered");
                return reply(DELIVER, "订单已支付，可发货");
            case "delivered":
                return reply(DELIVERED, "订单已发货");
            case "sign_error":
                return reply(SIGN_ERROR, "订单签名错误");
            default:
                return reply(NOT_EXIST, "订单不存在或未支付");
        }
    }

    private static boolean signed(JSONObject body, String key) throws Exception {
        StringMap<Object> map = new StringMap<Object>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = body.get(k);
            if (v == JSONObject.NULL) continue;
            map.set(k, v instanceof String || v instanceof Number || v instanceof Boolean ? v : v.toString());
        }
        return body.has(V3Sign.SIGNATURE) && V3Sign.getSign(map, key).equals(body.optString(V3Sign.SIGNATURE));
    }

    /** Ad plans of the platform "max": positions with their type (1 ad, 2 start, 3 banner, 5 video), plan and params. */
    private static JSONObject adPlans(String channel) throws JSONException {
        JSONArray plans = new JSONArray();
        for (String name : new String[]{"VideoPlan", "AdPlan", "BannerPlan", "StartPlan", "CommentAd"}) {
            plans.put(new JSONObject().put("name", name).put("weights", new JSONObject().put("max", 100)));
        }
        JSONArray positions = new JSONArray()
                .put(position("video_reward", 5, "VideoPlan", new JSONObject().put("ad_interval", "1")))
                .put(position("interstitial", 1, "AdPlan", new JSONObject().put("ad_interval", "3")))
                .put(position("banner", 3, "BannerPlan", null))
                .put(position("start", 2, "StartPlan", null));
        return new JSONObject().put("review", reviewChannels.contains(channel)).put("plans", plans).put("positions", positions);
    }

    private static JSONObject position(String key, int type, String plan, JSONObject params) throws JSONException {
        JSONObject p = new JSONObject().put("key", key).put("type", type).put("plan", plan);
        return params == null ? p : p.put("params", params);
    }

    /** Real-name check: an 18-digit ID with a valid checksum and birth date, and a Chinese name of 2-20 characters. */
    private static JSONObject realNameCheck(String id, String name) throws Exception {
        if (!validId(id)) return reply(1001, "身份证号码无效");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) return reply(1002, "姓名无效");
        return ok(new JSONObject().put("status", 0).put("checkId", hash("MD5", id + "|" + name))
                .put("checkPi", hash("SHA-256", id).substring(0, 38)));
    }

    private static boolean validId(String id) {
        id = id.toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            Date birth = f.parse(id.substring(6, 14));
            return birth.getTime() <= System.currentTimeMillis() && birth.after(f.parse("19000101"));
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    private static String hash(String alg, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(alg).digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
