/*
 * Mutable holder for the current user's social profile, read and written through plain getter and
 * setter pairs without checks, so unset values keep Java's defaults: 0 for accountType and
 * pictureSize, null for the strings.
 */
package com.sf.sdk.data;

/**
 * Social profile of the current user.
 */
public class SFProfile {
    private int accountType;
    private String accountId;
    private String name;
    private String email;
    private String picture;
    /**
     * Stays 0 until setPictureSize is called; nothing in this class ties it to the picture url.
     */
    private int pictureSize;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(int pictureSize) {
        this.pictureSize = pictureSize;
    }
}
