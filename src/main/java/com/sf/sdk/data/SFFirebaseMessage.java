/*
 * Carries a push message's title, body and data map in final fields; getData returns the same map
 * reference the constructor received, so changes made through it are seen by both sides.
 */
package com.sf.sdk.data;

import java.util.Map;

/**
 * A received push message: title, body and data payload.
 */
public class SFFirebaseMessage {
    private final String title;
    private final String body;
    private final Map<String, String> data;

    public SFFirebaseMessage(String title, String body, Map<String, String> data) {
        this.title = title;
        this.body = body;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getData() {
        return data;
    }
}
