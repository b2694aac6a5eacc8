package com.sf.sdk.data;

import org.json.JSONObject;

/**
 * One login type linked to the current user (1 guest, 2 email, 3 Google, 4 Facebook).
 */
public class SFAccount {
    private final int accountType;

    public SFAccount(JSONObject json) {
        accountType = json.optInt("accountType");
    }

    public int getAccountType() {
        return accountType;
    }
}
