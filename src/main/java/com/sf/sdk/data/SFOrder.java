/*
 * Carries one purchase's product, server, role, price and game-side order data, plus the server's
 * order result once one is attached. It converts to and from a JSONObject with fixed keys, so an
 * order written by toJSONObject and read back through the JSON constructor keeps its fields,
 * including orderTime, which otherwise defaults to the moment the object is created.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order of the game. The JSON form is both the order cache entry and the order request body.
 */
public class SFOrder {
    private String productID;
    private String productName;
    private String productDesc;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    /**
     * In cents.
     */
    private int price;
    private String currency;
    private String cpOrderID;
    private String extra;
    private String payNotifyUrl;
    private SFOrderResult orderResult;
    /**
     * Stamped with the creation time in milliseconds, so an order built with the no-arg
     * constructor is dated when it is made.
     */
    private long orderTime = System.currentTimeMillis();

    public SFOrder() {
    }

    /**
     * Reads the keys toJSONObject writes; the null fallbacks make every absent string key come
     * back as null, not as an empty string.
     */
    public SFOrder(JSONObject json) {
        productID = json.optString("productId", null);
        productName = json.optString("productName", null);
        productDesc = json.optString("productDesc", null);
        serverID = json.optString("serverId", null);
        serverName = json.optString("serverName", null);
        roleID = json.optString("roleId", null);
        roleName = json.optString("roleName", null);
        roleLevel = json.optString("roleLevel", null);
        vipLevel = json.optString("vipLevel", null);
        // A missing price reads as 0 cents.
        price = json.optInt("price");
        currency = json.optString("currency", null);
        cpOrderID = json.optString("cpOrderId", null);
        extra = json.optString("extra", null);
        payNotifyUrl = json.optString("payNotifyUrl", null);
        // An absent or non-object orderResult leaves the result null, as for an order that has not
        // reached the server yet.
        JSONObject result = json.optJSONObject("orderResult");
        orderResult = result == null ? null : new SFOrderResult(result);
        // Falls back to the field's initializer, so an entry without orderTime is dated by when it
        // was loaded, not when it was made.
        orderTime = json.optLong("orderTime", orderTime);
    }

    /**
     * Keys differ from field names (productId vs productID) and must match the JSON constructor's
     * reads, or a cached order loses those fields on reload. put with a null value removes the
     * key, so unset fields and a missing order result are left out rather than written as JSON
     * null.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject()
                .put("productId", productID)
                .put("productName", productName)
                .put("productDesc", productDesc)
                .put("serverId", serverID)
                .put("serverName", serverName)
                .put("roleId", roleID)
                .put("roleName", roleName)
                .put("roleLevel", roleLevel)
                .put("vipLevel", vipLevel)
                .put("price", price)
                .put("currency", currency)
                .put("cpOrderId", cpOrderID)
                .put("extra", extra)
                .put("payNotifyUrl", payNotifyUrl)
                .put("orderResult", orderResult == null ? null : orderResult.toJSONObject())
                .put("orderTime", orderTime);
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public SFOrderResult getOrderResult() {
        return orderResult;
    }

    /**
     * Once set, toJSONObject nests the result under orderResult, which lets a reloaded order keep
     * its server order id.
     */
    public void setOrderResult(SFOrderResult orderResult) {
        this.orderResult = orderResult;
    }

    public long getOrderTime() {
        return orderTime;
    }

    /**
     * Replaces the creation stamp, e.g. to keep the original time of an order rebuilt by hand.
     */
    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }
}
