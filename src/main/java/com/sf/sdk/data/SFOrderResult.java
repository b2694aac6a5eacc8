package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server order made for a payment: the SDK order id and the Google Play product to buy.
 */
public class SFOrderResult {
    private String orderID;
    private String realProductID;

    public SFOrderResult(JSONObject json) {
        orderID = json.optString("orderId", null);
        realProductID = json.optString("realProductId", null);
    }

    public String getOrderID() {
        return orderID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("orderId", orderID).put("realProductId", realProductID);
    }
}
