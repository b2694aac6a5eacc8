package com.sf.sdk.review;

import android.app.Activity;

import com.sf.sdk.SFResultListener;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.util.UiUtils;

/**
 * Stand-in for the Google Play in-app review flow (ReviewManager request + launch): the flow ends at
 * once, and, as with Play, the result only says whether the flow completed, not whether a review was left.
 */
public class PlayReview {

    public static void launch(final Activity activity, final SFResultListener<Boolean> listener) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean completed = activity != null && !activity.isFinishing() && !activity.isDestroyed();
                SdkLogger.info("SFSDK", "Play review flow completed:" + completed);
                if (listener != null) {
                    listener.onResult(completed);
                }
            }
        });
    }
}
