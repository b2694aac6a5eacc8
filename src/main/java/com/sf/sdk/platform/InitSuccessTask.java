/*
 * Runs on the UI thread after InitCallback.onSuccess. It stores the received config in SdkCore
 * before running the platform's post-init steps for the activity that called init.
 */
package com.sf.sdk.platform;

import com.sf.sdk.config.SdkConfig;
import com.sf.sdk.core.SdkCore;

class InitSuccessTask implements Runnable {

    final InitCallback callback;
    final SdkConfig config;

    InitSuccessTask(InitCallback callback, SdkConfig config) {
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void run() {
        SdkCore.getInstance().setConfig(config);
        callback.platform.onInitComplete(callback.activity);
    }
}
