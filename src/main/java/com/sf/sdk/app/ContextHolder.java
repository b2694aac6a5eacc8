package com.sf.sdk.app;

import android.content.Context;

import com.sf.sdk.core.AppContext;

public class ContextHolder {
    public static Context getContext() {
        return AppContext.get();
    }
}
