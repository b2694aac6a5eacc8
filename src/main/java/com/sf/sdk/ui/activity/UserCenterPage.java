/*
 * Shows the current user and passes switch, link, delete and logout to the SFPlatform entry point,
 * with this page as the activity. The user line is refreshed on each resume, so it reflects
 * changes made by pages opened from here.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.platform.SFPlatformImpl;

/**
 * The current user with switch, link, delete and logout.
 */
public class UserCenterPage extends SFPage {

    /**
     * Starts empty and is filled in onResume.
     */
    private TextView userText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("User center");
        userText = addText("");
        addButton("Switch account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFPlatform.getInstance().switchAccount(UserCenterPage.this);
            }
        });
        addButton("Link account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFPlatform.getInstance().linkAccount(UserCenterPage.this);
            }
        });
        addButton("Delete account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFPlatform.getInstance().deleteAccount(UserCenterPage.this);
            }
        });
        addButton("Logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Of the four actions only logout closes this page, so no page is left showing the
                // logged-out user.
                SFPlatform.getInstance().logout(UserCenterPage.this);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, not in onCreate, so coming back from a switch or deletion shows the
        // new state; a Google user shows "UID: <uid>" and "Account: Google".
        SFUser user = SFPlatformImpl.getInstance().getCurrentUser();
        userText.setText(user == null ? "Not logged in" : "UID: " + user.getUid() + "\nAccount: " + typeName(user.getAccountType()));
    }
}
