/*
 * Receives the result of the init request sent from SFPlatformImpl.initServices. It updates the
 * platform's init flags on the thread that delivers the result, then posts the remaining work to
 * the UI thread as an InitSuccessTask or an InitFailureTask.
 */
package com.sf.sdk.platform;

import android.app.Activity;

import com.sf.sdk.SFSDKListener;
import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.config.SdkConfig;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.util.UiUtils;

class InitCallback implements RequestCallback<SdkConfig> {

    final SFPlatformImpl platform;
    final Activity activity;
    final SFSDKListener listener;

    InitCallback(SFPlatformImpl platform, Activity activity, SFSDKListener listener) {
        this.platform = platform;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onSuccess(SdkConfig config) {
        // success, set the flag
        platform.initialized = true;
        // initializing is cleared on both paths, so after a failure a later startInit can send a
        // new request.
        platform.initializing = false;
        UiUtils.runOnUiThread(new InitSuccessTask(this, config));
    }

    @Override
    public void onFailed(int code, String message) {
        platform.initializing = false;
        SdkLogger.error("SFSDK", "Sdk init failed. code:" + code + "; message:" + message);
        // 在主线程回调失败
        UiUtils.runOnUiThread(new InitFailureTask(this, code, message));
    }
}
