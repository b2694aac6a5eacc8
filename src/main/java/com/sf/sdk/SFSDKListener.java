package com.sf.sdk;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

public interface SFSDKListener {
    void onInitSuccess();

    void onInitFailed(int code, String msg);

    void onLoginSuccess(SFUser user);

    void onLoginFailed(int code, String msg);

    void onLinkSuccess(SFUser user);

    void onLinkFailed(int code, String msg);

    void onPaymentSuccess(SFOrder order);

    void onPaymentFailed(int code, String msg);

    void onExitGame();

    void onLogout();

    void onDeleted();
}
