package com.sf.sdk.dialog;

import android.app.Activity;

/**
 * The payment flow's message dialog: a ConfirmDialog whose buttons are chosen when it is shown.
 */
public class MessageDialog extends ConfirmDialog {

    public MessageDialog(Activity activity, String message) {
        super(activity, message);
    }

    public void showWithOptions(boolean showCancel, boolean showConfirm) {
        setButtons(showCancel, showConfirm);
        show();
    }

    public interface Listener extends ConfirmDialog.Listener {
    }
}
