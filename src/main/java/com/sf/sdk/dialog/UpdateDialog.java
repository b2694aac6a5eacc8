/*
 * Shows a non-cancelable update dialog whose Update button opens a configured link, falling back
 * to the device's store app and then to the Play web page; only a config that is not forced adds a
 * Later button that dismisses it.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.sf.sdk.config.UpdateConfig;
import com.sf.sdk.helper.SdkUtils;

/**
 * Update prompt for an install below the minimum version: opens the update url (or the store page);
 * a forced update has no "Later".
 */
public class UpdateDialog {

    public static void show(final Activity activity, final UpdateConfig config) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update")
                .setMessage("A new version is available. Please update the game.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pkg = activity.getPackageName();
                        // A non-empty config url always wins over the store; only when
                        // openAppStore returns false is the web page for this package opened.
                        if (!TextUtils.isEmpty(config.getUrl())) {
                            SdkUtils.openUrl(activity, config.getUrl());
                        } else if (!SdkUtils.openAppStore(activity, pkg)) {
                            SdkUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + pkg);
                        }
                    }
                });
        // With force set, Update is the only button and back cannot dismiss the dialog, so the
        // user has no way to skip it.
        if (!config.isForce()) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }
}
