package com.sf.sdk.thinking;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Keeps the ThinkingData instance made by the thinkingdata plugin.
 */
public class ThinkingHelper {
    private static ThinkingAnalyticsSDK sdk;

    public static void registerSdk(ThinkingAnalyticsSDK instance) {
        sdk = instance;
    }

    /**
     * Null until the thinkingdata plugin has started.
     */
    static ThinkingAnalyticsSDK getSdk() {
        return sdk;
    }
}
