package com.sf.sdk.app;

import android.app.Application;

import com.sf.sdk.core.AppContext;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.domain.DomainManager;
import com.sf.sdk.platform.SFPlatformImpl;
import com.sf.sdk.plugin.PluginLoader;

/**
 * Starts the SF SDK with the process: context holders, bundled config, the domain config request,
 * activity tracking and the payment and analytics plugins.
 */
public class SFApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        SdkCore.getInstance().loadBundled(this);
        DomainManager.refresh();
        SFPlatformImpl.getInstance().registerApplication(this);
        PluginLoader.getInstance().loadPlugins(this);
    }
}
