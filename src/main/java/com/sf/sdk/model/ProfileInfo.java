/*
 * Copies a social account profile out of a JSON object once, at construction; the fields are final
 * and read only through the getters.
 */
package com.sf.sdk.model;

import org.json.JSONObject;

/**
 * Profile of the signed-in social account.
 */
public class ProfileInfo {
    private final int accountType;
    private final String accountId;
    private final String name;
    private final String email;
    private final String picture;
    private final int pictureSize;

    /**
     * Missing keys never throw: optInt gives 0 and optString an empty string, so an absent picture
     * reads as "" and pictureSize as 0.
     */
    public ProfileInfo(JSONObject json) {
        accountType = json.optInt("accountType");
        accountId = json.optString("accountId");
        name = json.optString("name");
        email = json.optString("email");
        picture = json.optString("picture");
        pictureSize = json.optInt("pictureSize");
    }

    public int getAccountType() {
        return accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    public int getPictureSize() {
        return pictureSize;
    }
}
