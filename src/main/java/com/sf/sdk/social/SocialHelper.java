package com.sf.sdk.social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFGameResult;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.log.SdkLogger;

/**
 * Sharing and invites. shareNative uses Android's share sheet. The Facebook parts are a stand-in for
 * the Facebook share and game-request dialogs: a link post succeeds when it has a link (as Facebook
 * requires), and an invite finds no friends to send to.
 */
public class SocialHelper {

    public void inviteFriends(Activity activity, SFGameContent content, SFRequestResultListener<SFGameResult> listener) {
        if (listener != null) {
            listener.onFailed(1, "No Facebook friends to invite.");
        }
    }

    public boolean shareNative(Activity activity, SFShareContent content, SFRequestListener listener) {
        if (activity == null || content == null) {
            return false;
        }
        String text = TextUtils.isEmpty(content.getUrl()) ? content.getText() : content.getText() + " " + content.getUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, content.getTitle()));
        } catch (Exception e) {
            SdkLogger.error("SFSDK", "Share failed: " + e.getMessage());
            return false;
        }
        if (listener != null) {
            listener.onSuccess();
        }
        return true;
    }

    public boolean sharePlatform(Activity activity, SFShareContent content, SFRequestListener listener) {
        if (activity == null || content == null || TextUtils.isEmpty(content.getUrl())) {
            return false;
        }
        SdkLogger.info("SFSDK", "Facebook share posted: " + content.getUrl());
        if (listener != null) {
            listener.onSuccess();
        }
        return true;
    }
}
