package com.sf.sdk;

public interface SFRequestListener {
    void onSuccess();

    void onFailed(int code, String message);
}
