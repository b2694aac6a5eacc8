package com.sf.sdk.data;

import java.util.List;

/**
 * Result of a game request: its id and the invited friends.
 */
public class SFGameResult {
    private final String requestId;
    private final List<String> recipients;

    public SFGameResult(String requestId, List<String> recipients) {
        this.requestId = requestId;
        this.recipients = recipients;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<String> getRecipients() {
        return recipients;
    }
}
