/*
 * Holds Firebase ids that are set one by one, possibly at different times, and serializes the
 * whole object with Gson in toJson, so field names become JSON keys and fields still unset (null)
 * are left out.
 */
package com.sf.sdk.data;

import com.google.gson.Gson;

/**
 * Firebase identifiers; session and app instance ids arrive asynchronously.
 */
public class SFFirebaseData {
    private String firebaseInstanceId;
    /**
     * Boxed, so it stays null and out of the JSON until a session id is set.
     */
    private Long sessionId;
    private String appInstanceId;
    private String firebaseMessagingToken;

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setFirebaseMessagingToken(String firebaseMessagingToken) {
        this.firebaseMessagingToken = firebaseMessagingToken;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
