/*
 * Holds the logged-in user, built either empty or from a server JSON object; after construction
 * roleID is the only field that a setter can change.
 */
package com.sf.sdk.data;

import org.json.JSONObject;

/**
 * The logged-in user. The game receives it as Gson JSON, so the field names are the JSON keys.
 * accountType: 1 guest, 2 email, 3 Google, 4 Facebook.
 */
public class SFUser {
    private String uid;
    private int accountType;
    private boolean newAccount;
    private String roleID;
    private String name;
    private String loginName;
    private String token;

    public SFUser() {
    }

    public SFUser(JSONObject json) {
        // Without a fallback, optString turns a missing key into an empty string; the same holds
        // for name, loginName and token, while accountType becomes 0 and newAccount false.
        uid = json.optString("uid");
        accountType = json.optInt("accountType");
        newAccount = json.optBoolean("newAccount");
        // Unlike the other strings, a missing roleID stays null rather than empty.
        roleID = json.optString("roleID", null);
        name = json.optString("name");
        loginName = json.optString("loginName");
        token = json.optString("token");
    }

    public String getUid() {
        return uid;
    }

    public int getAccountType() {
        return accountType;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getToken() {
        return token;
    }
}
