/*
 * Builds and shows a non-cancelable AlertDialog with an optional title and up to two buttons, each
 * forwarding its click to the listener. Callers configure it with setListener and setButtons
 * before show, which reads both settings when it runs; the listener field is read again at click
 * time, so a listener set after show still receives clicks.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.sf.sdk.platform.SFPlatformImpl;

/**
 * A message with confirm and cancel buttons. A non-activity context shows on the current activity.
 */
public class ConfirmDialog {

    private final Context context;
    private final String title;
    private final String message;
    private Listener listener;
    private boolean showCancel = true;
    private boolean showConfirm = true;

    public ConfirmDialog(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public ConfirmDialog(Context context, String message) {
        this(context, null, message);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setButtons(boolean showCancel, boolean showConfirm) {
        this.showCancel = showCancel;
        this.showConfirm = showConfirm;
    }

    public void show() {
        // A context that is not an Activity is replaced by the platform's current activity, since
        // an AlertDialog needs an activity window to attach to.
        Context ctx = context instanceof Activity ? context : SFPlatformImpl.getInstance().getCurrentActivity();
        // The cast runs only for a non-null ctx, which is then either the given Activity or the
        // current activity; nothing is shown when that activity is missing or finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Not cancelable, so back presses and outside taps do nothing; with both buttons hidden by
        // setButtons(false, false) no button can close it either.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(message).setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (showConfirm) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A missing listener still lets the button close the dialog, just without a
                    // callback.
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        builder.show();
    }

    public interface Listener {
        void onConfirm();

        void onCancel();
    }
}
