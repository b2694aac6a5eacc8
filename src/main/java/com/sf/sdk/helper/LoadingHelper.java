package com.sf.sdk.helper;

import android.app.Activity;

import com.sf.sdk.dialog.LoadingDialog;

/**
 * Shows and dismisses the loading dialog around requests.
 */
public class LoadingHelper {

    /**
     * Returns null when the activity is finishing, so no dialog is shown.
     */
    public static LoadingDialog show(Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
