package com.sf.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.sf.sdk.helper.LoginHelper;
import com.sf.sdk.platform.SFPlatformImpl;

/**
 * Login and account switch: one button per account type. Leaving without a login while no user is
 * logged in reports a failed login.
 */
public class LoginPage extends SFPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Login");
        for (int type = 1; type <= 4; type++) {
            final int accountType = type;
            addButton(typeName(type), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(accountType);
                }
            });
        }
    }

    private void login(int accountType) {
        LoginHelper.loginWithType(this, accountType, true, closeOnSuccess());
    }

    @Override
    public void onBackPressed() {
        if (SFPlatformImpl.getInstance().getCurrentUser() == null) {
            SFPlatformImpl.getInstance().notifyLoginFailed(1, "The login is canceled.");
        }
        super.onBackPressed();
    }
}
