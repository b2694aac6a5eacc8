/*
 * Lists account types 2 to 4 once the platform has fetched the user's accounts. Each type already
 * linked shows as text, and each other type gets a button that links it through LoginHelper. A
 * successful link closes the page with RESULT_OK; a failure leaves it open.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;

import com.sf.sdk.data.SFAccount;
import com.sf.sdk.helper.LoginHelper;
import com.sf.sdk.platform.SFPlatformImpl;

import java.util.List;
import java.util.Set;

/**
 * Links the current user to another account type: one button per type not linked yet.
 */
public class LinkPage extends SFPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Link account");
        SFPlatformImpl.getInstance().fetchAccounts(new Consumer<List<SFAccount>>() {
            @Override
            public void accept(List<SFAccount> accounts) {
                // The linked set is read inside the callback, after the fetch has finished, not
                // from the list passed in.
                Set<Integer> linked = SFPlatformImpl.getInstance().getAccountTypes();
                // Type 1 (Guest) is left out, so only E-mail, Google and Facebook can be linked
                // here.
                for (int type = 2; type <= 4; type++) {
                    if (linked.contains(type)) {
                        addText(typeName(type) + ": linked");
                        continue;
                    }
                    // The loop variable changes on each pass, so the listener captures this final
                    // copy.
                    final int accountType = type;
                    addButton(typeName(type), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            link(accountType);
                        }
                    });
                }
            }
        });
    }

    private void link(int accountType) {
        LoginHelper.linkAccount(this, accountType, true, closeOnSuccess());
    }
}
