package com.sf.sdk;

import android.app.Activity;
import android.net.Uri;

import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFFriend;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFGameResult;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.platform.SFPlatformImpl;

import java.util.List;
import java.util.Map;

/**
 * Public entry of the SF SDK; the one implementation is SFPlatformImpl.
 */
public abstract class SFPlatform {

    public static SFPlatform getInstance() {
        return SFPlatformImpl.getInstance();
    }

    public abstract void init(Activity activity, SFSDKListener listener);

    public abstract void init(Activity activity, SFInitParams params, SFSDKListener listener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void deleteAccount(Activity activity);

    public abstract void switchAccount(Activity activity);

    public abstract void switchAccount(Activity activity, int accountType);

    public abstract void linkAccount(Activity activity);

    public abstract void linkAccount(Activity activity, int accountType);

    public abstract void linkDetails(SFRequestResultListener<List<SFAccount>> listener);

    public abstract String getAdvertisingId();

    public abstract String getDeviceID();

    public abstract SFAppsFlyerData getAppsFlyerData();

    public abstract SFFirebaseData getFirebaseData();

    public abstract SFThinkingData getThinkingData();

    public abstract boolean isFeatureSupported(String featureName);

    public abstract String getSdkVersion();

    public abstract String getGameServerDomainWhenOtherError(String url);

    public abstract List<String> getGameServerIpWhenSSLError(String url);

    public abstract List<String> getGameServerIpWhenUnknownHost(String url);

    public abstract void setDebugMode(boolean enabled);

    public abstract void setFirebaseMessagingListener(SFFirebaseMessagingListener listener);

    public abstract void setLocaleCurrencyListener(SFLocaleCurrencyListener listener);

    public abstract void setDeepLinkListener(SFResultListener<Uri> listener);

    public abstract void service(Activity activity);

    public abstract void pay(Activity activity, SFOrder order);

    public abstract void thinkingUserProperties(String name, String key, Object value);

    public abstract void community(Activity activity);

    public abstract void community(String sectionId, SFRequestListener listener);

    public abstract void launchGooglePlayReview(Activity activity, SFResultListener<Boolean> listener);

    public abstract void launchGameCustomReview(float score, String content, SFResultListener<Boolean> listener);

    public abstract void destroy();

    public abstract void queryProfile(Activity activity, SFRequestResultListener<SFProfile> listener);

    public abstract void queryFacebookFriends(SFRequestResultListener<List<SFFriend>> listener);

    public abstract void inviteFacebookFriends(Activity activity, SFGameContent content, SFRequestResultListener<SFGameResult> listener);

    public abstract void shareNative(Activity activity, SFShareContent content, SFRequestListener listener);

    public abstract void sharePlatform(Activity activity, SFShareContent content, SFRequestListener listener);

    public abstract void trackEvent(String eventName, Map<String, Object> values);

    public abstract void trackEvent(String eventName, Map<String, Object> values, SFRequestListener listener);

    public abstract void trackEvent(String key, String eventName, Map<String, Object> values);

    public abstract void trackEvent(String key, String eventName, Map<String, Object> values, SFRequestListener listener);

    public abstract void completeTutorial(String key, String tutorialId);

    public abstract void userCenter(Activity activity);

    public abstract void openWebUrl(Activity activity, String title, String url);

    public abstract void submit(Activity activity, SFRoleData roleData);

    public abstract void submit(Activity activity, SFRoleData roleData, SFRequestListener listener);
}
