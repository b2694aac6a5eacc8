package com.sf.sdk.core;

import android.content.Context;

public class SdkContext {
    public static Context getContext() {
        return AppContext.get();
    }
}
