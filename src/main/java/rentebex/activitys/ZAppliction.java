/*
 * Application entry point that routes onCreate through safedk_ZAppliction_onCreate. That helper
 * runs the superclass onCreate, makes sure Utils has an application, and initialises the SDK only
 * when the process name is null or equals the package name. init then starts the SDK's handlers in
 * a fixed order and ends with initKSDK. initKSDK logs the app's identity and, in debug builds, its
 * content providers.
 */
package rentebex.activitys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Process;

import androidx.multidex.MultiDex;

import com.download.library.DownloadImpl;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import rentebex.core.KengSDK;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.AccountHandler;
import rentebex.handler.DialogHandler;
import rentebex.handler.ExchangeCodeHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.utils.CrashStack;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class ZAppliction extends TransferApplication {
    /**
     * The superclass onCreate runs first through superOnCreate; Utils.init is only called when no
     * application is registered yet.
     */
    public static void safedk_ZAppliction_onCreate(ZAppliction application) {
        application.superOnCreate();
        if (Utils.getApplication()==null)Utils.init(application);
        String processName = Utils.getProcessName(application, Process.myPid());
        ZLog.log("ZAppliction onCreate from " + processName);
        // A null process name is treated as the main process, so init still runs; secondary
        // processes such as "package:suffix" skip it.
        if (processName == null || processName.equals(application.getPackageName())) {//只在主进程初始化
            application.init();
        }
    }

    //初始化SDK
    private void init() {
        // Installs MultiDex again from the Utils context, in addition to the install done in
        // attachBaseContext.
        MultiDex.install(Utils.getContext());//自我中转MutiDex
        ApplicationInitFactory.initAppliction();
        CrashStack.getInstance().init(this);
        KengSDK.initAppliction();
        SharedObject.init(this);
        DownloadImpl.getInstance().with(this);
        PayHandler.initAppliction();
        PluginHandler.initAppliction();
        PublicizesHandler.initAppliction();
        DialogHandler.initAppliction();
        ExchangeCodeHandler.initAppliction();
        PayOrderIDHandler.init();
        AccountHandler.init();
        initKSDK();
    }

    private void initKSDK() {
        KSDK.init();
        ZLog.log("应用启动[" + Process.myPid() + "]");
        PackageInfo packageInfo;
        try {
            // A missing package only changes the app-name log to the unknown-app label.
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        ZLog.log("应用名称[" + (packageInfo == null ? "未知应用" : packageInfo.applicationInfo.loadLabel(this.getPackageManager()).toString()) + "]");
        ZLog.log("APPID[" + Utils.getMetaDataKey("KENG_APPID") + "]");
        ZLog.log("渠道[" + Utils.getMetaDataKey("KENG_CHANNEL") + "]");
        ZLog.log("TARGETSDK[" + getApplicationInfo().targetSdkVersion + "]");
        ZLog.log("VERSIONCODE[" + Utils.getVersionCode() + "]");
        ZLog.log("PKG[" + getPackageName() + "]");
        ZLog.log("APPSHA1[" + Utils.getSHA1() + "]");
        ZLog.log("APPSHA256[" + Utils.getSHA256() + "]");
        ZLog.log("KengSDK版本[" + KengSDK.getVersion() + "(v2)]");
        ZLog.log("网络状态[" + Utils.getNetworkType() + "]");
        ZLog.log("KengSDKV3支持[" + KengSDK.getInstance().isV3Support() + "]");
        // Debug builds list every provider authority and log an error for any that does not
        // contain the package name. Android refuses to install an app whose provider authority is
        // already taken by another installed app.
        if (KSDK.isDebug) {
            try {
                PackageInfo providerPackageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo[] providerInfos = providerPackageInfo.providers;
                if (providerInfos != null) {
                    for (ProviderInfo info : providerInfos) {
                        String authority = info.authority;
                        ZLog.log("PROVIDERS[" + authority + "|" + info.name + "]");
                        if (authority.indexOf(getPackageName()) == -1) {
                            ZLog.error("发现providers的规则没有包含你的包名，请定位：" + authority, "每个providers只能有一个authority名，如果有多个相同的，会导致其中一个包体无法安装，请联系技术定位！");
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading providers is printed and otherwise ignored, so
                // start-up continues.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex through the support library class as soon as the base context is
        // attached, before onCreate runs.
        android.support.multidex.MultiDex.install(this);
    }

    /**
     * 应用启动
     */
    @Override public void onCreate() {
        // Logs the call and notifies DexBridge before handing the real work to
        // safedk_ZAppliction_onCreate.
        Logger.d("SafeDK|SafeDK: App> Lzygame/activitys/ZAppliction;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_ZAppliction_onCreate(this);
    }

    /**
     * Lets the static helper run the superclass onCreate, which it cannot reach through super
     * itself.
     */
    private void superOnCreate() {
        super.onCreate();
    }
}
