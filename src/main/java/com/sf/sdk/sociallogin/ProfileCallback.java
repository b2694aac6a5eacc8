/*
 * Receives a profile lookup's result: the loaded profile, or a failure code and message.
 */
package com.sf.sdk.sociallogin;

import com.sf.sdk.model.ProfileInfo;

public interface ProfileCallback {
    void onProfileLoaded(ProfileInfo profile);

    void onLoginFailed(int code, String msg);
}
