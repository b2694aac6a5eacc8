package com.sf.sdk.sociallogin;

import android.app.Activity;

import com.sf.sdk.auth.LoginProvider;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.model.ProfileInfo;
import com.sf.sdk.util.DeviceUtils;

import org.json.JSONObject;

/**
 * Stand-in for the Google and Facebook sign-in clients: a sign-in succeeds at once with a provider
 * account id derived from the device id ("google-<deviceId>", "facebook-<deviceId>"), so the SF server
 * finds or creates the same account for this device; the profile is that account's.
 */
public class SocialLoginManager {

    private static final SocialLoginManager instance = new SocialLoginManager();
    private LoginProvider signedIn;

    public static SocialLoginManager getInstance() {
        return instance;
    }

    public void init() {
        SdkLogger.info("SFSDK", "Social login clients ready: Google, Facebook.");
    }

    /**
     * Signs in with Google (3) or Facebook (4); any other type gives null.
     */
    public LoginProvider signIn(Activity activity, int accountType) {
        String name = accountType == 3 ? "google" : accountType == 4 ? "facebook" : null;
        if (name == null) {
            return null;
        }
        signedIn = new LoginProvider(accountType, name + "-" + DeviceUtils.getDeviceId());
        return signedIn;
    }

    public void setSignedIn(LoginProvider provider) {
        signedIn = provider;
    }

    public LoginProvider getSignedIn() {
        return signedIn;
    }

    public void logout(Activity activity) {
        signedIn = null;
    }

    public void queryProfile(LoginProvider provider, int accountType, ProfileCallback callback) {
        if (provider == null || provider.getAccountType() != accountType) {
            callback.onLoginFailed(1, "The current account is not signed in with a login provider.");
            return;
        }
        try {
            String id = provider.getAccountId();
            JSONObject json = new JSONObject()
                    .put("accountType", accountType)
                    .put("accountId", id)
                    .put("name", accountType == 2 ? id.substring(0, id.indexOf('@')) : id)
                    .put("email", accountType == 2 ? id : "")
                    .put("picture", "")
                    .put("pictureSize", 0);
            callback.onProfileLoaded(new ProfileInfo(json));
        } catch (Exception e) {
            callback.onLoginFailed(1, e.getMessage());
        }
    }
}
