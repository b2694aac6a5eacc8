package com.sf.sdk.model;

import org.json.JSONObject;

/**
 * Reply of the account deletion request: the uid, when it was asked and when the account goes
 * (epoch ms).
 */
public class DeletionData {
    private final String uid;
    private final long requestTime;
    private final long deleteTime;

    public DeletionData(JSONObject json) {
        uid = json.optString("uid");
        requestTime = json.optLong("requestTime");
        deleteTime = json.optLong("deleteTime");
    }

    public String getUid() {
        return uid;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }
}
