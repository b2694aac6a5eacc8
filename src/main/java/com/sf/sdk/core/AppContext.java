package com.sf.sdk.core;

import android.app.Application;

/**
 * The Application, set by SFApplication.onCreate. SdkContext and ContextHolder hand out the same.
 */
public class AppContext {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }
}
