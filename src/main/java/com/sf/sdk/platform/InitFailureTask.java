/*
 * Runs on the UI thread after InitCallback.onFailed. It reports the failure, and if a login was
 * queued during init, clears that flag and fails the login as well.
 */
package com.sf.sdk.platform;

class InitFailureTask implements Runnable {

    final InitCallback callback;
    final int code;
    final String message;

    InitFailureTask(InitCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        callback.platform.notifyInitFailed(code, message);
        if (callback.platform.loginPending) {
            callback.platform.loginPending = false;
            callback.listener.onLoginFailed(code, message);
        }
    }
}
