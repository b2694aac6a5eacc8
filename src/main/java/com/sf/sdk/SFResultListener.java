package com.sf.sdk;

public interface SFResultListener<T> {
    void onResult(T result);
}
