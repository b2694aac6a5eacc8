/*
 * Parses the domain reply into a DomainInfo plus two string lists, and judges the reply by whether
 * an API url came back.
 */
package com.sf.sdk.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The /sf/domain reply: {apiUrl, customerUrl, backupDomain, gameDomains[], gameIps[]}.
 */
public class DomainConfig {
    private final DomainInfo domainInfo;
    private final List<String> gameDomains;
    private final List<String> gameIps;

    public DomainConfig(JSONObject json) {
        domainInfo = new DomainInfo(json);
        gameDomains = toList(json.optJSONArray("gameDomains"));
        gameIps = toList(json.optJSONArray("gameIps"));
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A missing array gives an empty list rather than null, because the null check ends the
        // loop at once; a non-string entry is converted by optString, e.g. 5 becomes "5".
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Successful when the reply named an API url.
     */
    public boolean isSuccessful() {
        // An absent apiUrl reads as an empty string through optString, so such a reply counts as
        // failed.
        return !TextUtils.isEmpty(domainInfo.getApiUrl());
    }

    public DomainInfo getDomainInfo() {
        return domainInfo;
    }

    public List<String> getGameDomains() {
        return gameDomains;
    }

    public List<String> getGameIps() {
        return gameIps;
    }
}
