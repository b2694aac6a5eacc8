package com.sf.sdk.tracking;

import com.sf.sdk.log.Logger;

/**
 * The SDK's own record of the tracked user: started on SDK init, given the uid on login and link.
 */
public class UserTracker {
    private static String userId;

    public static void init() {
        Logger.info("SFSDK", "User tracker started. uid:" + userId);
    }

    public static void setUserId(String uid) {
        userId = uid;
        Logger.info("SFSDK", "User tracker uid:" + uid);
    }
}
