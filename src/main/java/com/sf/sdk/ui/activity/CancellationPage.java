/*
 * Shows the final confirmation for deleting the current user's account. Confirming sends the
 * confirmation to the server behind a loading dialog. On success it reports the deletion to
 * analytics, lets the platform handle the deleted account and closes with RESULT_OK. A failure
 * shows a toast and keeps the page open. Without a logged-in user the page closes at once.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.AccountApi;
import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.helper.LoadingHelper;
import com.sf.sdk.model.DeletionData;
import com.sf.sdk.platform.SFPlatformImpl;
import com.sf.sdk.util.ErrorUtils;
import com.sf.sdk.util.UiUtils;

/**
 * Opened once the server accepted the deletion request: confirming deletes the account (it goes
 * under review for deletion) and signs it out here.
 */
public class CancellationPage extends SFPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Delete account");
        // The user is read once here and captured by the confirm button, so that account is the
        // one confirmed even if the current user changes later.
        final SFUser user = SFPlatformImpl.getInstance().getCurrentUser();
        if (user == null) {
            // Nothing to delete without a logged-in user; the return keeps the buttons from being
            // added to a closing page.
            finish();
            return;
        }
        addText("Your request to delete the account " + user.getUid() + " has been accepted. "
                + "Once you confirm, you are signed out and the account and its game data are deleted after review.");
        addButton("Confirm deletion", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(user);
            }
        });
        addButton("Keep my account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void confirm(SFUser user) {
        // The dialog is dismissed first in both callbacks, so it does not stay on screen once the
        // request ends.
        final LoadingDialog loading = LoadingHelper.show(this, false);
        AccountApi.confirmDeletion(user, new RequestCallback<DeletionData>() {
            @Override
            public void onSuccess(DeletionData data) {
                LoadingHelper.dismiss(loading);
                AnalyticsManager.getInstance().reportDeleted(data);
                // This runs before finish, so the caller gets RESULT_OK only after the platform
                // has handled the deleted account.
                SFPlatformImpl.getInstance().handleAccountDeleted();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int code, String message) {
                LoadingHelper.dismiss(loading);
                // An empty server message falls back to the text for the code; for example 1020
                // gives "The account cannot be deleted yet."
                UiUtils.showToast(CancellationPage.this, ErrorUtils.formatMessage(code, message));
            }
        });
    }
}
