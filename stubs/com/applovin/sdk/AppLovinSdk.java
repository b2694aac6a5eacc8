// Stand-in for AppLovin's AppLovinSdk (11.x shape): initializes at once (callback on the main thread) and keeps the
// mediation provider and user id it is given.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private String mediationProvider;
    private String userIdentifier;
    private boolean initialized;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * This stub is ready after one main-thread post with a default configuration, whereas the real
     * SDK contacts AppLovin's servers before it calls back.
     */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.initialized = true;
                Log.i("AppLovinSdk", "initialized, mediation provider " + sdk.mediationProvider);
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /**
     * This stub only writes its state to the log, whereas AppLovin's method opens the mediation
     * debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger: initialized=" + initialized + " provider=" + mediationProvider
                + " user=" + userIdentifier + " consent=" + AppLovinPrivacySettings.hasUserConsent
                + " ageRestricted=" + AppLovinPrivacySettings.isAgeRestrictedUser + " doNotSell=" + AppLovinPrivacySettings.doNotSell);
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
