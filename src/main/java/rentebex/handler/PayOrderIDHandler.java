/*
 * Keeps a static list of pending orders, mirrored as a JSON array in SharedObject. init() first
 * reloads the stored list, then asks the server for waiting orders and appends any orderId not yet
 * known before saving. verifyOrderID only queries an order's state. The caller then marks the
 * order with deliveryOrderID (state 1) or errorOrderID (state 2), and only state 0 orders count as
 * waiting.
 */
package rentebex.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.OrderStateConfig;
import rentebex.data.OrderIDData;
import rentebex.listeners.PayApiListener;
import rentebex.listeners.PostListener;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 待兑换订单：后台已支付未发货的订单，本地保存在 SharedObject（kengsdk_payorders）
 */
public class PayOrderIDHandler {
    private static ArrayList<OrderIDData> orders = new ArrayList<OrderIDData>();

    public static void init() {
        // Replacing the list drops whatever an earlier init loaded, so storage is the starting
        // point.
        orders = new ArrayList<OrderIDData>();
        try {
            String text = SharedObject.getString("kengsdk_payorders");
            // No stored value reads as an empty array. A parse error keeps the entries read before
            // it, and the server fetch still runs.
            JSONArray arr = new JSONArray(text == null ? "[]" : text);
            for (int i = 0; i < arr.length(); i++) orders.add(toData(arr.getJSONObject(i)));
        } catch (JSONException e) {
            ZLog.error("订单数据读取失败：" + e.getMessage());
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", Utils.getAppID());
        ApiHandler.post("kengsdk/api/getWaitingOrders", map, new PostListener() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    if (json.getInt("code") != 0) return;
                    JSONArray arr = json.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        OrderIDData data = toData(arr.getJSONObject(i));
                        // Dedupe by orderId: an order already stored keeps its local state, so a
                        // delivered order is not reset to waiting by the server copy.
                        if (getOrderIDDataAt(data.orderId) == null) orders.add(data);
                    }
                    save();
                } catch (JSONException e) {
                    ZLog.error("待兑换订单解析失败：" + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                ZLog.error("待兑换订单获取失败：" + error);
            }
        });
    }

    /**
     * orderId is required, and getString throws when it is absent, which ends the caller's whole
     * loop; the other fields fall back to empty text or 0.
     */
    private static OrderIDData toData(JSONObject obj) throws JSONException {
        OrderIDData data = new OrderIDData();
        data.orderId = obj.getString("orderId");
        data.productName = obj.optString("productName");
        data.desc = obj.optString("desc");
        data.amount = (float) obj.optDouble("amount", 0);
        data.time = obj.optString("time");
        data.state = obj.optInt("state", 0);
        data.payid = obj.optInt("payid");
        return data;
    }

    private static void save() {
        JSONArray arr = new JSONArray();
        try {
            for (OrderIDData data : orders) {
                // amount is widened to double for JSONObject, and state is written too, so a
                // delivered or failed mark survives a restart.
                arr.put(new JSONObject().put("orderId", data.orderId).put("productName", data.productName)
                        .put("desc", data.desc).put("amount", (double) data.amount).put("time", data.time)
                        .put("state", data.state).put("payid", data.payid));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedObject.updateKey("kengsdk_payorders", arr.toString());
    }

    public static ArrayList<OrderIDData> getWaitingOrderIDDatas() {
        ArrayList<OrderIDData> list = new ArrayList<OrderIDData>();
        for (OrderIDData data : orders) {
            // The returned list is new, but it holds the same OrderIDData objects as the stored
            // list.
            if (data.state == 0) list.add(data);
        }
        return list;
    }

    public static OrderIDData getOrderIDDataAt(String orderId) {
        for (OrderIDData data : orders) {
            if (data.orderId.equals(orderId)) return data;
        }
        return null;
    }

    /**
     * Only reports the server state. A missing code becomes OrderStateConfig.NOT_EXIST, a network
     * failure becomes onError with -1, and nothing is changed locally.
     */
    public static void verifyOrderID(String orderId, final PayApiListener l) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        ApiHandler.post("kengsdk/api/getOrderState", map, new PostListener() {
            @Override
            public void onSuccess(JSONObject json) {
                l.onCallBack(json.optInt("code", OrderStateConfig.NOT_EXIST), json.optString("msg"));
            }

            @Override
            public void onError(String error) {
                l.onError(-1, error);
            }
        });
    }

    public static void deliveryOrderID(String orderId) {
        setState(orderId, 1);
    }

    public static void errorOrderID(String orderId) {
        setState(orderId, 2);
    }

    private static void setState(String orderId, int state) {
        OrderIDData data = getOrderIDDataAt(orderId);
        // An unknown orderId changes nothing and skips the save.
        if (data == null) return;
        data.state = state;
        save();
    }
}
