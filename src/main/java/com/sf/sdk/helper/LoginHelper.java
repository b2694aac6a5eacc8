/*
 * Drives each login and link in two steps: signIn first gets an account id for the account type,
 * then AccountApi logs in or links with it. Success reaches SFPlatformImpl through
 * handleLoginSuccess or handleLinkSuccess before the optional callback; in loginWithType and
 * linkAccount every failure, at sign-in or at the server, goes through loginFailed, which notifies
 * the platform and then the callback. A loading dialog, when asked for and the activity allows it,
 * covers only the server call and is dismissed on both outcomes.
 */
package com.sf.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.sf.sdk.api.AccountApi;
import com.sf.sdk.auth.LoginProvider;
import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.platform.SFPlatformImpl;
import com.sf.sdk.session.UserSession;
import com.sf.sdk.sociallogin.SocialLoginManager;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.util.DeviceUtils;

/**
 * Logins and links against the SF server. Account types: 1 guest (device id), 2 e-mail, 3 Google, 4 Facebook.
 * Results go to SFPlatformImpl, then to the optional callback.
 */
public class LoginHelper {

    /**
     * Logs in again with the saved session; without one, as a guest. A refused session opens the login page.
     */
    public static void autoLogin(final Activity activity) {
        SFUser saved = UserSession.get();
        // A missing session or an empty token falls back to a guest login, with the loading dialog
        // and no callback.
        if (saved == null || TextUtils.isEmpty(saved.getToken())) {
            loginWithType(activity, 1, true, null);
            return;
        }
        // May be null for a finishing or destroyed activity; dismiss accepts null, so both
        // callbacks call it without checking.
        final LoadingDialog loading = LoadingHelper.show(activity, false);
        AccountApi.tokenLogin(saved, new RequestCallback<SFUser>() {
            @Override
            public void onSuccess(SFUser user) {
                LoadingHelper.dismiss(loading);
                // Only the platform is told; autoLogin has no callback of its own.
                SFPlatformImpl.getInstance().handleLoginSuccess(user);
            }

            @Override
            public void onFailed(int code, String message) {
                LoadingHelper.dismiss(loading);
                // A refused token does not fall back to a guest login, and no login failure is
                // reported to the platform here; the login page takes over.
                showLoginPage(activity);
            }
        });
    }

    public static void showLoginPage(Activity activity) {
        // The page's result comes back to the activity under request code 8002.
        SFPlatformImpl.startActivityForResultSafely(activity, new Intent(activity, LoginPage.class), 8002);
    }

    public static void loginWithType(final Activity activity, final int accountType, final boolean showLoading, final RequestCallback<SFUser> callback) {
        signIn(activity, accountType, new RequestCallback<String>() {
            @Override
            public void onSuccess(String accountId) {
                // Shown only after sign-in succeeds, so it never covers the e-mail prompt or a
                // provider sign-in.
                final LoadingDialog loading = showLoading ? LoadingHelper.show(activity, false) : null;
                AccountApi.login(accountType, accountId, new RequestCallback<SFUser>() {
                    @Override
                    public void onSuccess(SFUser user) {
                        LoadingHelper.dismiss(loading);
                        // The platform hears of the login before the caller's callback runs.
                        SFPlatformImpl.getInstance().handleLoginSuccess(user);
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        LoadingHelper.dismiss(loading);
                        // Server failures and sign-in failures are both reported as login
                        // failures, not link failures.
                        loginFailed(false, code, message, callback);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                loginFailed(false, code, message, callback);
            }
        });
    }

    public static void linkAccount(final Activity activity, final int accountType, final boolean showLoading, final RequestCallback<SFUser> callback) {
        // Read once, before sign-in, so the link is made for whichever user was current when
        // linkAccount was called.
        final SFUser current = SFPlatformImpl.getInstance().getCurrentUser();
        if (current == null) {
            // Fails at once with code 1 when no user is logged in; no prompt or sign-in happens.
            loginFailed(true, 1, "The user is not logged in.", callback);
            return;
        }
        signIn(activity, accountType, new RequestCallback<String>() {
            @Override
            public void onSuccess(String accountId) {
                final LoadingDialog loading = showLoading ? LoadingHelper.show(activity, false) : null;
                AccountApi.link(current, accountType, accountId, new RequestCallback<SFUser>() {
                    @Override
                    public void onSuccess(SFUser user) {
                        LoadingHelper.dismiss(loading);
                        // The platform hears of the link before the caller's callback runs.
                        SFPlatformImpl.getInstance().handleLinkSuccess(user);
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        LoadingHelper.dismiss(loading);
                        // Both failure paths of a link report through the link notification.
                        loginFailed(true, code, message, callback);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                loginFailed(true, code, message, callback);
            }
        });
    }

    /**
     * link picks which platform notification fires; the platform is always told first, then the
     * callback if one was given.
     */
    private static void loginFailed(boolean link, int code, String message, RequestCallback<SFUser> callback) {
        if (link) {
            SFPlatformImpl.getInstance().notifyLinkFailed(code, message);
        } else {
            SFPlatformImpl.getInstance().notifyLoginFailed(code, message);
        }
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }

    /**
     * The provider signed in for the current user; a Google or Facebook user logged in from a saved
     * session is signed in again silently.
     */
    public static LoginProvider getLoginProvider(Activity activity) {
        LoginProvider provider = SocialLoginManager.getInstance().getSignedIn();
        SFUser user = SFPlatformImpl.getInstance().getCurrentUser();
        // A silent sign-in is tried only when no provider is signed in but a user is current; with
        // no user the result stays null.
        if (provider == null && user != null) {
            provider = SocialLoginManager.getInstance().signIn(activity, user.getAccountType());
        }
        return provider;
    }

    /**
     * The account id to log in or link with: the device id for a guest, the address the user enters
     * for e-mail, the provider's account id for Google and Facebook.
     */
    private static void signIn(Activity activity, int accountType, final RequestCallback<String> callback) {
        // A guest needs no prompt: the device id is passed back within this call, so the server
        // request starts right away.
        if (accountType == 1) {
            callback.onSuccess(DeviceUtils.getDeviceId());
        } else if (accountType == 2) {
            // E-mail waits for the dialog, so the callback runs later, from a button click.
            askEmail(activity, callback);
        } else {
            // Any type other than 1 and 2, including unknown ones, goes to SocialLoginManager; a
            // null provider ends the flow as a failure.
            LoginProvider provider = SocialLoginManager.getInstance().signIn(activity, accountType);
            if (provider == null) {
                callback.onFailed(1, "Unsupported account type: " + accountType);
            } else {
                // The account id is read right after signIn returns, so this path needs the
                // provider to be ready without waiting.
                callback.onSuccess(provider.getAccountId());
            }
        }
    }

    private static void askEmail(Activity activity, final RequestCallback<String> callback) {
        final EditText input = new EditText(activity);
        // Text input with the e-mail variation brings up an address keyboard.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setHint("E-mail");
        // Not cancelable, so the user must press OK or Cancel and the callback gets exactly one
        // answer.
        new AlertDialog.Builder(activity)
                .setTitle("E-mail")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = input.getText().toString().trim();
                        // An invalid address ends the flow; the dialog closes on the click and
                        // does not ask again.
                        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            callback.onFailed(1, "Invalid e-mail address.");
                            return;
                        }
                        // Records the e-mail as the signed-in provider before any server call, so
                        // it stays set even if the login or link then fails.
                        SocialLoginManager.getInstance().setSignedIn(new LoginProvider(2, email));
                        callback.onSuccess(email);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is reported as a failure with code 1, the same code as an invalid
                        // address.
                        callback.onFailed(1, "The e-mail login is canceled.");
                    }
                })
                .show();
    }
}
