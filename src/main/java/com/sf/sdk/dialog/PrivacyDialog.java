/*
 * Shows a non-cancelable dialog whose text carries two links built from the given urls, and calls
 * the listener only when Agree is pressed; Disagree closes the dialog without any callback.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Asks the user to agree to the user and privacy protocols, both shown as links.
 */
public class PrivacyDialog {

    public static void show(Activity activity, String userProtocolUrl, String privacyProtocolUrl, final OnAgreeListener listener) {
        // Nothing is shown, and the listener is never called, when the activity is missing or
        // finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView text = new TextView(activity);
        // 20 dp converted to pixels, e.g. 40 px at density 2.0; the bottom padding is left at 0.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, 0);
        text.setText(Html.fromHtml("Please read and agree to the <a href=\"" + userProtocolUrl + "\">User Agreement</a> and the <a href=\""
                + privacyProtocolUrl + "\">Privacy Policy</a> before you continue."));
        // Without LinkMovementMethod the links are drawn but do not open on tap.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(activity)
                .setTitle("User Agreement and Privacy Policy")
                .setView(text)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agree with a null listener just closes the dialog.
                        if (listener != null) {
                            listener.onAgree();
                        }
                    }
                })
                .setNegativeButton("Disagree", null)
                .show();
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
