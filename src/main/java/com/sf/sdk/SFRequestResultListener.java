package com.sf.sdk;

public interface SFRequestResultListener<T> {
    void onSuccess(T result);

    void onFailed(int code, String message);
}
