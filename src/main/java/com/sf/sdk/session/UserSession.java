package com.sf.sdk.session;

import com.google.gson.Gson;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.util.Prefs;

/**
 * The logged-in user, kept as JSON in Prefs for the next auto login.
 */
public class UserSession {
    private static final String KEY = "sf.user";

    public static void save(SFUser user) {
        Prefs.putString(KEY, new Gson().toJson(user));
    }

    public static void clear() {
        Prefs.putString(KEY, null);
    }

    /**
     * The saved user, or null when none is saved.
     */
    public static SFUser get() {
        String json = Prefs.getString(KEY, null);
        try {
            return json == null ? null : new Gson().fromJson(json, SFUser.class);
        } catch (Exception e) {
            return null;
        }
    }
}
