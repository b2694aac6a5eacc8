package com.sf.sdk.callback;

public interface RequestCallback<T> {
    void onSuccess(T content);

    void onFailed(int code, String message);
}
