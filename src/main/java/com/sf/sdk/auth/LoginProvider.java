package com.sf.sdk.auth;

/**
 * The account a login provider (e-mail, Google, Facebook) signed in: its type and the provider's account id.
 */
public class LoginProvider {

    private final int accountType;
    private final String accountId;

    public LoginProvider(int accountType, String accountId) {
        this.accountType = accountType;
        this.accountId = accountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getAccountId() {
        return accountId;
    }
}
