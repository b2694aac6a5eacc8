package com.sf.sdk.facebook;

import android.content.Context;
import android.net.Uri;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.auth.LoginProvider;
import com.sf.sdk.data.SFFriend;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.sociallogin.SocialLoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK calls: there is no install referral, so no deferred app link arrives,
 * and the Graph friends list of the stand-in Facebook account is empty (no friend plays the game).
 */
public class FacebookHelper {

    public static void fetchDeepLink(Context context, SFResultListener<Uri> listener) {
        SdkLogger.info("SFSDK", "No Facebook deferred app link.");
    }

    public static void queryFriends(SFRequestResultListener<List<SFFriend>> listener) {
        if (listener == null) {
            return;
        }
        LoginProvider provider = SocialLoginManager.getInstance().getSignedIn();
        if (provider == null || provider.getAccountType() != 4) {
            listener.onFailed(1, "The user is not logged in with Facebook.");
            return;
        }
        listener.onSuccess(new ArrayList<SFFriend>());
    }
}
