package com.sf.sdk.dialog;

import android.app.Activity;

/**
 * The loading spinner shown while a purchase is consumed and verified.
 */
public class ProgressDialog extends LoadingDialog {

    public ProgressDialog(Activity activity) {
        super(activity);
    }
}
