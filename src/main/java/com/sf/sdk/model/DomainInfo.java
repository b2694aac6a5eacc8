package com.sf.sdk.model;

import org.json.JSONObject;

/**
 * The SF API base url, the customer service url and the preferred backup game domain.
 */
public class DomainInfo {
    private final String apiUrl;
    private final String customerUrl;
    private final String backupDomain;

    public DomainInfo(JSONObject json) {
        apiUrl = json.optString("apiUrl");
        customerUrl = json.optString("customerUrl");
        backupDomain = json.optString("backupDomain");
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getBackupDomain() {
        return backupDomain;
    }
}
