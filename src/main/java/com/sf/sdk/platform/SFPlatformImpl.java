/*
 * Implements the public SDK facade as one shared instance that holds the session state: the
 * listener given to init, the current user, the cached linked-account types, the current activity
 * and the application context. Init first waits for a successful domain config, then sends one
 * init request. The initializing and initialized flags gate login, account, payment and query
 * calls, and a login made during init is queued in loginPending and replayed once init completes.
 * Results from login, link, switch and deletion flows come back through the handle* and notify*
 * methods, which update the session and forward to the listener. Network requests, payment,
 * analytics and social features are delegated to helper singletons.
 */
package com.sf.sdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.safedk.android.utils.Logger;
import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.SFLocaleCurrencyListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.AccountApi;
import com.sf.sdk.api.ProductApi;
import com.sf.sdk.api.RoleApi;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.auth.LoginProvider;
import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.config.AppInfo;
import com.sf.sdk.config.SdkConfig;
import com.sf.sdk.core.AppContext;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.data.SFFriend;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFGameResult;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.dialog.PrivacyDialog;
import com.sf.sdk.dialog.UpdateDialog;
import com.sf.sdk.domain.DomainManager;
import com.sf.sdk.facebook.FacebookHelper;
import com.sf.sdk.function.ValueCallback;
import com.sf.sdk.helper.LoadingHelper;
import com.sf.sdk.helper.LoginHelper;
import com.sf.sdk.helper.SdkUtils;
import com.sf.sdk.lifecycle.ActivityLifecycleAdapter;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.model.DeletionData;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.DomainInfo;
import com.sf.sdk.model.InitRequest;
import com.sf.sdk.model.ProfileInfo;
import com.sf.sdk.monitor.HostMonitor;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.plugin.PluginLoader;
import com.sf.sdk.review.PlayReview;
import com.sf.sdk.session.UserSession;
import com.sf.sdk.social.SocialHelper;
import com.sf.sdk.sociallogin.ProfileCallback;
import com.sf.sdk.sociallogin.SocialLoginManager;
import com.sf.sdk.thinking.ThinkingUser;
import com.sf.sdk.tracking.UserTracker;
import com.sf.sdk.ui.activity.CancellationPage;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.UserCenterPage;
import com.sf.sdk.ui.activity.WebViewPage;
import com.sf.sdk.util.AppUtils;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.ErrorUtils;
import com.sf.sdk.util.HashUtils;
import com.sf.sdk.util.NetworkProbe;
import com.sf.sdk.util.NetworkUtils;
import com.sf.sdk.util.Prefs;
import com.sf.sdk.util.UiUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SFPlatformImpl extends SFPlatform {

    /**
     * Set only by the full init overload, after validation passes. The handle* and notify* methods
     * forward through it and skip the call while it is null.
     */
    private SFSDKListener sdkListener;
    /**
     * A non-null value means a user is logged in. handleLoginSuccess and handleLinkSuccess set it;
     * init, handleLogout and handleAccountDeleted set it back to null.
     */
    private SFUser currentUser;

    /**
     * Held weakly so the singleton does not keep a finished activity in memory. It is refreshed on
     * every resume by lifecycleCallbacks.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Filled from outside through setProductDetails and replayed to each newly set locale-currency
     * listener. It is cleared when a user logs in again, and dropped by destroy.
     */
    private List<SFProductDetails> productDetails;
    private ExecutorService executor;
    private SocialHelper socialHelper;

    /**
     * Holds the last token passed to setFirebaseToken. It is replayed to a listener registered
     * later and copied into the data returned by getFirebaseData.
     */
    private String firebaseToken;
    private SFResultListener<Uri> deepLinkListener;
    private SFLocaleCurrencyListener localeCurrencyListener;
    private SFFirebaseMessagingListener firebaseMessagingListener;
    private volatile boolean debugMode = false;

    /**
     * Holder idiom: the JVM initializes this class the first time getInstance reads it, and runs
     * that initialization only once, so all callers share a single instance.
     */
    private static class InstanceHolder {
        private static final SFPlatformImpl instance = new SFPlatformImpl();
    }

    private SFPlatformImpl() {
        // Starts as the application from AppContext, and is replaced by init and
        // registerApplication. Toasts and string lookups use it when no activity is passed in.
        context = AppContext.get();
    }

    public static SFPlatformImpl getInstance() {
        return InstanceHolder.instance;
    }

    private Context context;
    /**
     * Only InitCallback.onSuccess sets this to true, and this class never sets it back to false.
     * Once it is true, init skips the request and just reruns onInitComplete.
     */
    volatile boolean initialized = false;
    /**
     * True from startInit until InitCallback reports back or initServices throws. While it is
     * true, startInit refuses to send a second request and login queues itself.
     */
    volatile boolean initializing = false;
    /**
     * login sets this while init is running. onInitComplete consumes it and runs the login, and
     * InitFailureTask consumes it and reports a login failure instead.
     */
    volatile boolean loginPending = false;
    /**
     * Holds the distinct account types linked to the current user, kept sorted by the TreeSet.
     * cacheAccountTypes fills it after linkDetails, and login, logout and deletion clear it. An
     * empty set cannot be told apart from a set that was never fetched, which is why switchAccount
     * fetches before deciding.
     */
    private final Set<Integer> accountTypes = new TreeSet<>();

    /**
     * Registered by registerApplication. On every resume it records the activity and, only after
     * init with a logged-in user, lets PaymentManager resume. It then runs PluginLoader's delayed
     * tasks whether or not init has finished.
     */
    private final ActivityLifecycleAdapter lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            setCurrentActivity(activity);
            if (initialized && currentUser != null) {
                PaymentManager.getInstance().resumeIfActive(activity);
            }
            PluginLoader.getInstance().runDelayedTasks();
        }
    };

    /**
     * Logs the call, then returns without starting anything when intent is null. Otherwise it
     * starts the activity for the given request code.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Returns null when no activity has resumed yet or the referenced activity has been
     * garbage-collected.
     */
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Clears the old reference when a different activity or null is given, then wraps the new
     * activity in a fresh reference. Example: if A is held and B resumes, A's reference is cleared
     * and B is stored. Resuming A while A is still held skips the clear but still replaces the
     * reference with a new one.
     */
    private void setCurrentActivity(Activity activity) {
        if (currentActivity != null && (activity == null || activity != currentActivity.get())) {
            currentActivity.clear();
            currentActivity = null;
        }
        if (activity != null) {
            currentActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Runs on the UI thread through InitSuccessTask, and also runs directly from init when the SDK
     * is already initialized, so each repeated init repeats these steps and calls onInitSuccess
     * again. The listener hears onInitSuccess before a queued login or the privacy and version
     * checks open any UI.
     */
    void onInitComplete(final Activity activity) {
        UserTracker.init();
        SocialLoginManager.getInstance().init();
        AnalyticsManager.getInstance().reportInitSuccess();
        SdkLogger.info("SFSDK", "Sdk init successful.");
        if (sdkListener != null) {
            sdkListener.onInitSuccess();
        }
        // Replays a deep link carried by the launching activity's intent. A URI with no path
        // segments is skipped, because getLastPathSegment returns null for it.
        if (deepLinkListener != null) {
            final Intent intent = activity.getIntent();
            Uri data = (intent == null ? null : intent.getData());
            if (data != null && data.getLastPathSegment() != null) {
                deepLinkListener.onResult(data);
            }
        }
        // Only one of the two paths runs. A login queued during init goes ahead directly and skips
        // the privacy and version checks on this pass.
        if (loginPending) {
            loginPending = false;
            login(activity);
        } else {
            checkPrivacy(activity);
        }
        // Starts host monitoring on the API domain's host. Any failure here, such as null domain
        // info or a malformed URL, is only printed, so init still counts as complete.
        try {
            DomainInfo domain = SdkCore.getInstance().getDomainInfo();
            HostMonitor.getInstance().start(URI.create(domain.getApiUrl()).getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the privacy dialog when the console disables it or when this device has already
     * agreed, and goes straight to the version check. Otherwise the version check waits until the
     * user agrees in the dialog.
     */
    private void checkPrivacy(Activity activity) {
        if (!SdkCore.getInstance().isPrivacyEnabled()) {
            SdkLogger.info("SFSDK", "Privacy url is not open in manage console, just ignore privacy check.");
            checkAppVersion(activity);
            return;
        }

        // Agreement is stored as a per-device int preference. Any nonzero value counts as agreed,
        // and a missing value reads as 0.
        boolean isAgree = Prefs.getInt("sf.agreement", 0) != 0;
        if (isAgree) {
            SdkLogger.info("SFSDK", "The current device is already agree the privacy, just ignore privacy check.");
            checkAppVersion(activity);
        } else {
            String userProtocolUrl = SdkCore.getInstance().getUserProtocolUrl();
            String privacyProtocolUrl = SdkCore.getInstance().getPrivacyProtocolUrl();
            SdkLogger.info("SFSDK", "The user protocol url:" + userProtocolUrl);
            SdkLogger.info("SFSDK", "The privacy protocol url:" + privacyProtocolUrl);
            // 用户同意后记录下来，再做版本检查
            PrivacyDialog.show(activity, userProtocolUrl, privacyProtocolUrl, new PrivacyDialog.OnAgreeListener() {
                @Override
                public void onAgree() {
                    // Saved before the version check so the dialog does not appear again on the
                    // next init.
                    Prefs.putInt("sf.agreement", 1);
                    checkAppVersion(activity);
                }
            });
        }
    }

    /**
     * Shows the update dialog only when an update config exists and the installed version code is
     * below its minimum. Example: an installed 41 against a minimum of 42 shows the dialog, while
     * 42 does not.
     */
    private void checkAppVersion(Activity activity) {
        if (SdkCore.getInstance().getUpdateConfig() == null) {
            return;
        }
        long minVersionCode = SdkCore.getInstance().getUpdateConfig().getMinVersionCode();
        if (AppUtils.getVersionCode(activity, activity.getPackageName()) >= minVersionCode) {
            return;
        }
        UpdateDialog.show(activity, SdkCore.getInstance().getUpdateConfig());
    }

    @Override
    public void init(Activity activity, SFSDKListener listener) {
        AppInfo info = SdkCore.getInstance().getAppInfo();
        int orientation = 2;
        if (!Objects.equals(info.getOrientation(), "2")) {
            orientation = 1;
        }
        SFInitParams params = new SFInitParams.Builder()
                .setAppID(info.getAppId())
                .setAppKey(info.getAppKey())
                .setOrientation(orientation)
                .build();
        init(activity, params, listener);
    }

    /**
     * Queues an init_start event with empty properties on the named plugin. The event is sent when
     * AnalyticsManager reports that plugin ready.
     */
    private void startTracker(final String pluginName) {
        AnalyticsManager.getInstance().runWhenPluginReady(pluginName, new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventOnPlugin(pluginName, "init_start", new HashMap<String, Object>(), null);
            }
        });
    }

    @Override
    public void init(Activity activity, SFInitParams initOptions, SFSDKListener listener) {
        if (listener == null || initOptions == null || TextUtils.isEmpty(initOptions.getAppID()) || TextUtils.isEmpty(initOptions.getAppKey())) {
            throw new RuntimeException("The initialization parameter is invalid.");
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            listener.onInitFailed(-3, UiUtils.getString(activity, "R.string.sf_error_request_failed"));
            reportNetworkError();
            return ;
        }
        // The listener and context are replaced on every valid call, so a second init sends all
        // later callbacks to the new listener.
        this.sdkListener = listener;
        // Drops the in-memory user without calling onLogout. accountTypes and the saved
        // UserSession are left unchanged.
        this.currentUser = null;
        this.context = activity.getApplication();

        String language = UiUtils.getLanguage();
        SdkLogger.info("SFSDK", "Sdk start to initialize. The version is " + SdkUtils.getSdkVersion() + ". The language is " + language + ".");
        SdkLogger.debug("SFSDK", "The deviceId is " + SFPlatformImpl.getInstance().getDeviceID());
        // 启动上报
        startTracker("thinkingdata");
        startTracker("appsflyer");

        // When already initialized, no request is sent; the post-init steps run again, including a
        // second onInitSuccess.
        if (this.initialized) {
            onInitComplete(activity);
            return;
        }
        // Stored before any wait, so the params are already in place when startInit later runs
        // from a domain callback.
        SdkCore.getInstance().setInitParams(initOptions);
        // 域名配置还没请求过，等待请求成功后再初始化
        if (!DomainManager.isRequested()) {
            SdkLogger.info("SFSDK", "Sdk wait for the domain config request to succeed.");
            // Each call that has to wait adds its own listener. Because of startInit's flag check,
            // callbacks that fire while a request is running or already done do nothing.
            DomainManager.addListener(new ValueCallback<DomainConfig>() {
                @Override
                public void accept(DomainConfig domainConfig) {
                    startInit(activity, listener, domainConfig.getDomainInfo());
                }
            });
            return;
        }
        // 请求过但没有成功，同样等待请求成功
        DomainConfig domainConfig = SdkCore.getInstance().getDomainConfig();
        // A missing config, or one that was requested without success, waits on a DomainManager
        // listener in the same way.
        if ((domainConfig == null) || !domainConfig.isSuccessful()) {
            SdkLogger.info("SFSDK", "Sdk wait for the domain config request to succeed.");
            DomainManager.addListener(new ValueCallback<DomainConfig>() {
                @Override
                public void accept(DomainConfig domainConfig) {
                    startInit(activity, listener, domainConfig.getDomainInfo());
                }
            });
            return;
        }
        SdkLogger.info("SFSDK", "Sdk domain config has been requested successfully.");
        startInit(activity, listener, domainConfig.getDomainInfo());
    }

    /**
     * After a 500 ms delay, records a network_error event with the network type and a hashed
     * random ping id. It then runs NetworkProbe.diagnose on the executor with that same id, so the
     * event and the diagnosis share one identifier.
     */
    private void reportNetworkError() {
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String pingId = HashUtils.hash(UUID.randomUUID().toString());
                Map<String, Object> values = new HashMap<>();
                values.put("ping_id", pingId);
                values.put("network_type", NetworkUtils.getNetworkType());
                AnalyticsManager.getInstance().trackEvent("network_error", values, null);
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        NetworkProbe.diagnose(pingId);
                    }
                });
            }
        }, 500L);
    }

    /**
     * Only proceeds while neither flag is set. It marks initializing, sends the init request, and
     * probes the API URL on the executor alongside the request.
     */
    private void startInit(Activity activity, SFSDKListener listener, final DomainInfo config) {
        if (!initializing && !initialized) {
            initializing = true;
            // The API and customer URLs are logged only when SdkLogger's debug flag is on.
            if (SdkLogger.debugEnabled) {
                SdkLogger.info("SFSDK", "Sdk apiUrl:" + config.getApiUrl());
                SdkLogger.info("SFSDK", "Sdk customerUrl:" + config.getCustomerUrl());
            }
            initServices(activity, listener);

            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    NetworkProbe.probe(config.getApiUrl());
                }
            });
        }
    }

    /**
     * Builds the init request body from device and app data and sends it with an InitCallback
     * bound to this activity and listener. If anything throws before or during sending,
     * initializing is cleared and the failure is reported here with code 1.
     */
    private void initServices(Activity activity, SFSDKListener listener) {
        Application application = AppContext.get();
        try {
            InitRequest body = new InitRequest();
            body.setPlatform(1);
            body.setDeviceId(DeviceUtils.getDeviceId());
            body.setChannelId(SdkCore.getInstance().getChannelId());
            body.setAppVersion(DeviceUtils.getAppVersion(application));
            body.setAppPackage(DeviceUtils.getAppPackage(application));
            body.setAppName(DeviceUtils.getAppName(application));
            AccountApi.init(body, new InitCallback(this, activity, listener));
        } catch (Exception e) {
            initializing = false;
            SdkLogger.error("SFSDK", "Sdk init failed with exception:" + e.getMessage());
            notifyInitFailed(1, UiUtils.getString(activity, "R.string.sf_init_failed") + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void login(Activity activity) {
        if (initializing) {
            loginPending = true;
            SdkLogger.warn("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }
        if (!initialized) {
            String msg = UiUtils.getString(activity, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", msg);
            if (sdkListener != null) {
                sdkListener.onLoginFailed(1, msg);
            }
            return;
        }
        if (!SdkCore.getInstance().isLoginEnabled()) {
            String msg = UiUtils.getString(activity, "R.string.sf_error_login_closed");
            SdkLogger.info("SFSDK", msg);
            notifyLoginFailed(1, msg);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            notifyLoginFailed(-3, UiUtils.getString(activity, "R.string.sf_error_request_failed"));
            return;
        }
        // Uses auto login when the console allows it, and otherwise shows the login page.
        if (SdkCore.getInstance().isAutoLoginEnabled()) {
            LoginHelper.autoLogin(activity);
        } else {
            LoginHelper.showLoginPage(activity);
        }
    }

    /**
     * Entry point after a successful login. It resets accountTypes left over from the previous
     * user, persists the session, tags tracking and analytics with the uid, and notifies the
     * listener. It then reports register and login events and starts refreshing linked accounts
     * and the product list.
     */
    public void handleLoginSuccess(SFUser user) {
        SdkLogger.info("SFSDK", "Sdk login successfully. The account type:" + user.getAccountType() + ", uid:" + user.getUid());
        this.currentUser = user;
        this.accountTypes.clear();
        UserSession.save(this.currentUser);

        UserTracker.setUserId(user.getUid());
        AnalyticsManager.getInstance().reportSetUserId(user.getUid());

        // 回调通知
        if (sdkListener != null) {
            sdkListener.onLoginSuccess(currentUser);
        }

        // The register event is reported only for a new account; the login event is reported for
        // every login.
        if (user.isNewAccount()) {
            AnalyticsManager.getInstance().reportRegister(user);
        }
        AnalyticsManager.getInstance().reportLoginSuccess(user);
        // Refills accountTypes for the new user. The null callback means only the cache is
        // updated.
        fetchAccounts(null);
        loadProductList();
        UserApi.reportLogin(context, user.getUid());
    }

    @Override
    public void logout(Activity activity) {
        SdkLogger.info("SFSDK", "Sdk logout called");
        if (currentUser == null) {
            return;
        }
        handleLogout(activity);
    }

    /**
     * Clears the local user, account types, session and social login before notifying, so the
     * listener sees a platform that is already logged out.
     */
    public void handleLogout(Activity activity) {
        currentUser = null;
        accountTypes.clear();
        UserSession.clear();
        SocialLoginManager.getInstance().logout(activity);
        SdkLogger.info("SFSDK", "The current user is logged out.");
        if (sdkListener != null) {
            sdkListener.onLogout();
        }
        AnalyticsManager.getInstance().reportLogout();
    }

    @Override
    public void deleteAccount(final Activity activity) {
        if (!initialized) {
            String message = UiUtils.getString(activity, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        if (currentUser == null) {
            String message = UiUtils.getString(activity, "R.string.sf_user_not_login");
            SdkLogger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            String message = UiUtils.getString(activity, "R.string.sf_error_request_failed");
            SdkLogger.info("SFSDK", message);
            UiUtils.showToast(activity, message);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity,
                UiUtils.getString(activity, "R.string.sf_cancel_account_title"),
                UiUtils.getString(activity, "R.string.sf_cancel_account_desc"));
        dialog.setListener(new ConfirmDialog.Listener() {

            @Override
            public void onCancel() {
                // 取消，什么也不做
            }

            @Override
            public void onConfirm() {
                // 确认
                requestAccountCancel(activity);
            }
        });
        dialog.show();
    }

    /**
     * Shows a loading dialog and requests deletion for the current user. Both outcomes dismiss the
     * dialog on the UI thread. On success it opens CancellationPage for request code 8005.
     */
    private void requestAccountCancel(final Activity activity) {
        final LoadingDialog loading = LoadingHelper.show(activity, true);
        AccountApi.requestDeletion(currentUser, new RequestCallback<DeletionData>() {
            @Override
            public void onSuccess(DeletionData data) {
                // 打开删号确认页面
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingHelper.dismiss(loading);
                        Intent intent = new Intent(activity, CancellationPage.class);
                        startActivityForResultSafely(activity, intent, 8005);
                    }
                });
            }

            @Override
            public void onFailed(final int code, String message) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingHelper.dismiss(loading);
                        String msg = null;
                        // Codes 1019, 1020 and 1018 map to their own strings and are shown in a
                        // dialog. Any other code leaves msg null, so only the loading dialog
                        // closes.
                        switch (code) {
                            case 1019:
                                msg = UiUtils.getString(context, "R.string.sf_cancel_account_order_ongoing");
                                break;
                            case 1020:
                                msg = UiUtils.getString(context, "R.string.sf_cancel_account_interval_days");
                                break;
                            case 1018:
                                msg = UiUtils.getString(context, "R.string.sf_cancel_account_wait_review");
                                break;

                        }
                        if (!TextUtils.isEmpty(msg)) {
                            ConfirmDialog dialog = new ConfirmDialog(context, msg);
                            dialog.setButtons(false, true);
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does the same local cleanup as handleLogout but skips the social logout and the logout
     * report. The listener gets onDeleted instead of onLogout.
     */
    public void handleAccountDeleted() {
        currentUser = null;
        accountTypes.clear();
        UserSession.clear();
        if (sdkListener != null) {
            sdkListener.onDeleted();
        }
    }

    @Override
    public void switchAccount(final Activity activity) {
        if (!initialized) {
            String msg = UiUtils.getString(activity, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", msg);
            notifyLoginFailed(1, msg);
            return;
        }

        final Runnable openLogin = new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(activity, LoginPage.class);
                startActivityForResultSafely(activity, intent, 8002);
            }
        };

        if (isGuest()) {
            if (accountTypes.isEmpty()) {
                final LoadingDialog loading = LoadingHelper.show(activity, true);
                fetchAccounts(new Consumer<List<SFAccount>>() {
                    @Override
                    public void accept(List<SFAccount> accounts) {
                        LoadingHelper.dismiss(loading);
                        openLogin.run();
                    }
                });
            } else {
                openLogin.run();
            }
        } else {
            openLogin.run();
        }
    }

    @Override
    public void switchAccount(final Activity activity, final int accountType) {
        if (!initialized) {
            String msg = UiUtils.getString(activity, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", msg);
            notifyLoginFailed(1, msg);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            notifyLoginFailed(-3, UiUtils.getString(activity, "R.string.sf_error_request_failed"));
            return;
        }

        final Runnable switchTask = new Runnable() {

            @Override
            public void run() {
                LoginHelper.loginWithType(activity, accountType, true, null);
            }
        };

        if (currentUser != null && currentUser.getAccountType() == 1) {
            if (accountTypes.isEmpty()) {
                final LoadingDialog loading = LoadingHelper.show(activity, true);
                fetchAccounts(new Consumer<List<SFAccount>>() {
                    @Override
                    public void accept(List<SFAccount> accounts) {
                        LoadingHelper.dismiss(loading);
                        // Rechecked after the fetch. If a failed fetch left the set empty, isGuest
                        // is true and the dialog is shown; with types {1, 3} it switches directly.
                        if (isGuest()) {
                            showVisitorDialog(activity, switchTask);
                        } else {
                            switchTask.run();
                        }
                    }
                });
            } else if (isGuest()) {
                showVisitorDialog(activity, switchTask);
            } else {
                switchTask.run();
            }
        } else {
            switchTask.run();
        }
    }

    /**
     * Runs the task only when the user confirms; cancelling drops it.
     */
    private void showVisitorDialog(Activity activity, final Runnable openLogin) {
        ConfirmDialog dialog = new ConfirmDialog(activity, UiUtils.getString(activity, "R.string.sf_visitor_content"));
        dialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                openLogin.run();
            }

            @Override
            public void onCancel() {
                // 取消的时候，啥也不做
            }
        });
        dialog.show();
    }

    @Override
    public void linkAccount(Activity activity) {
        if (!initialized) {
            String msg = UiUtils.getString(activity, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", msg);
            notifyLinkFailed(1, msg);
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getString(activity, "R.string.sf_user_not_login");
            SdkLogger.info("SFSDK", msg);
            notifyLinkFailed(1, msg);
            return;
        }

        Intent intent = new Intent(activity, LinkPage.class);
        startActivityForResultSafely(activity, intent, 8001);
    }

    @Override
    public void linkAccount(Activity activity, int accountType) {
        if (!initialized) {
            String msg = UiUtils.getString(activity, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", msg);
            notifyLinkFailed(1, msg);
            return;
        }

        if (currentUser == null) {
            String msg = UiUtils.getString(activity, "R.string.sf_user_not_login");
            SdkLogger.info("SFSDK", msg);
            notifyLinkFailed(1, msg);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            notifyLinkFailed(-3, UiUtils.getString(activity, "R.string.sf_error_request_failed"));
            return;
        }

        LoginHelper.linkAccount(activity, accountType, true, null);
    }

    /**
     * Replaces the current user with the linked one and saves it. accountTypes is not refreshed
     * here, so isGuest keeps using the old set until the next linkDetails call.
     */
    public void handleLinkSuccess(SFUser user) {
        SdkLogger.info("SFSDK", "Sdk link successfully. The account type:" + user.getAccountType() + ", uid:" + user.getUid());
        this.currentUser = user;
        UserSession.save(user);

        UserTracker.setUserId(user.getUid());
        AnalyticsManager.getInstance().reportSetUserId(user.getUid());

        if (sdkListener != null) {
            sdkListener.onLinkSuccess(user);
        }
        AnalyticsManager.getInstance().reportLinkSuccess(user);
    }

    /**
     * Formats the message together with the code, shows it as a toast on the stored context, and
     * passes the same formatted text to the listener.
     */
    public void notifyLinkFailed(final int code, final String msg) {
        String errorMessage = ErrorUtils.formatMessage(code, msg);
        UiUtils.showToast(context, errorMessage);
        if (sdkListener != null) {
            sdkListener.onLinkFailed(code, errorMessage);
        }
    }

    @Override
    public void linkDetails(final SFRequestResultListener<List<SFAccount>> listener) {
        if (initializing || !initialized) {
            String message = UiUtils.getString(context, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(1, message);
            }
            return;
        }

        if (currentUser == null) {
            String message = UiUtils.getString(context, "R.string.sf_user_not_login");
            SdkLogger.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(1, message);
            }
            return;
        }
        AccountApi.queryLinkedAccounts(currentUser.getUid(), new RequestCallback<List<SFAccount>>() {
            @Override
            public void onSuccess(final List<SFAccount> content) {
                // The cache is updated on the callback's thread before the UI post, so
                // fetchAccounts callers already see the new accountTypes when they run.
                cacheAccountTypes(content);
                if (listener != null) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(content);
                        }
                    });
                }
            }

            @Override
            public void onFailed(final int code, final String message) {
                if (listener != null) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(code, ErrorUtils.formatMessage(code, message));
                        }
                    });
                }
            }
        });
    }

    /**
     * A null list leaves the cache untouched. Otherwise the set is replaced and duplicates
     * collapse; for example, types 1, 3, 3 give {1, 3}.
     */
    private void cacheAccountTypes(List<SFAccount> content) {
        if (content == null) {
            return;
        }
        accountTypes.clear();
        for (SFAccount account : content) {
            accountTypes.add(account.getAccountType());
        }
    }

    @Override
    public String getAdvertisingId() {
        return DeviceUtils.getAdvertisingId();
    }

    @Override
    public String getDeviceID() {
        return DeviceUtils.getDeviceId();
    }

    @Override
    public SFAppsFlyerData getAppsFlyerData() {
        return SdkCore.getInstance().getAppsFlyerData();
    }

    @Override
    public SFFirebaseData getFirebaseData() {
        SFFirebaseData data = SdkCore.getInstance().getFirebaseData();
        if (data != null && !TextUtils.isEmpty(firebaseToken)) {
            data.setFirebaseMessagingToken(firebaseToken);
        }
        return data;
    }

    @Override
    public SFThinkingData getThinkingData() {
        return SdkCore.getInstance().getThinkingData();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public boolean isFeatureSupported(String featureName) {
        SdkConfig config = SdkCore.getInstance().getConfig();
        if (config == null || config.getFeatures() == null) {
            return true;
        }
        return config.getFeatures().optBoolean(featureName, true);
    }

    @Override
    public String getSdkVersion() {
        return SdkUtils.getSdkVersion();
    }

    /**
     * Returns the backup domain when it is set and differs from the failing host. Otherwise it
     * rotates through the game domains. Example with [a, b, c]: b gives c, c gives a, and an
     * unknown host gives a. A null or empty list returns the extracted host, or the raw url if it
     * has no host.
     */
    @Override
    public String getGameServerDomainWhenOtherError(String url) {
        DomainManager.refresh();
        String host = extractHost(url);

        // 备用域名可用且与出错的不同时，直接使用它
        DomainInfo domain = SdkCore.getInstance().getDomainInfo();
        String backupDomain = (domain == null ? null : domain.getBackupDomain());
        // The backup domain wins only when it is set and differs from the failing host. This early
        // return skips the fallback report below.
        if (!TextUtils.isEmpty(backupDomain) && !TextUtils.equals(backupDomain, host)) {
            return backupDomain;
        }

        DomainConfig config = SdkCore.getInstance().getDomainConfig();
        List<String> list = config == null ? null : config.getGameDomains();

        if (list != null && !list.isEmpty()) {
            int index = list.indexOf(host);
            int size = list.size();
            // With a single-entry list the answer is always that entry, even when it is the same
            // host that failed.
            if (index == -1 || size == 1 || index == size - 1) {
                index = 0;
            } else {
                index++;
            }
            host = list.get(index);
        }
        // Reported on every path that reaches here, including when the host comes back unchanged
        // because no list is configured.
        AnalyticsManager.getInstance().trackDomainFallback("OtherError", url, host);
        return host;
    }

    @Override
    public List<String> getGameServerIpWhenSSLError(String url) {
        DomainManager.refresh();
        DomainConfig config = SdkCore.getInstance().getDomainConfig();
        List<String> list = config == null ? null : config.getGameIps();
        if (list == null) {
            list = Collections.emptyList();
        }
        AnalyticsManager.getInstance().trackDomainFallback("SSLError", url, list.toString());
        return list;
    }

    @Override
    public List<String> getGameServerIpWhenUnknownHost(String url) {
        DomainManager.refresh();
        DomainConfig config = SdkCore.getInstance().getDomainConfig();
        List<String> list = config == null ? null : config.getGameIps();
        if (list == null) {
            list = Collections.emptyList();
        }
        AnalyticsManager.getInstance().trackDomainFallback("UnknownHost", url, list.toString());
        return list;
    }

    /**
     * Falls back to the input when it fails URI parsing or has no host. For example, a bare string
     * with no scheme parses with a null host and is returned unchanged.
     */
    private String extractHost(String url) {
        String host = null;
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return host != null ? host : url;
    }

    @Override
    public void setDebugMode(boolean enabled) {
        debugMode = enabled;
        SdkLogger.setDebugEnabled(enabled);
    }

    @Override
    public void setFirebaseMessagingListener(SFFirebaseMessagingListener listener) {
        firebaseMessagingListener = listener;
        if (listener != null && !TextUtils.isEmpty(firebaseToken)) {
            firebaseMessagingListener.onFirebaseToken(firebaseToken);
        }
    }

    @Override
    public void setLocaleCurrencyListener(SFLocaleCurrencyListener listener) {
        localeCurrencyListener = listener;
        if (listener != null && productDetails != null) {
            listener.onLocaleCurrency(productDetails);
        }
    }

    @Override
    public void setDeepLinkListener(SFResultListener<Uri> listener) {
        deepLinkListener = listener;
        FacebookHelper.fetchDeepLink(context, listener);
    }

    @Override
    public void service(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            UiUtils.showToast(activity, "R.string.sf_not_init");
            return;
        }
        Intent intent = new Intent(activity, ContactPage.class);
        intent.putExtra("sf.enter.community", false);
        startActivitySafely(activity, intent);
    }

    @Override
    public void pay(Activity activity, SFOrder order) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            String message = UiUtils.getString(activity, "R.string.sf_not_init");
            notifyPaymentFailed(1, message);
            return;
        }

        if (currentUser == null) {
            String message = UiUtils.getString(activity, "R.string.sf_user_not_login");
            SdkLogger.error("SFSDK", message);
            notifyPaymentFailed(1, message);
        } else {
            if (!SdkCore.getInstance().isPayEnabled()) {
                String message = UiUtils.getString(activity, "R.string.sf_pay_closed");
                SdkLogger.error("SFSDK", message);
                notifyPaymentFailed(1, message);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable()) {
                notifyPaymentFailed(-3, UiUtils.getString(activity, "R.string.sf_error_request_failed"));
                return;
            }
            PaymentManager.getInstance().pay(activity, order, currentUser);
        }
    }

    /**
     * Only an empty message is replaced with ErrorUtils' text for the code. A non-empty message is
     * shown and passed on unchanged, whereas the login and link variants always format it.
     */
    public void notifyPaymentFailed(int code, String message) {
        if (TextUtils.isEmpty(message)) {
            message = ErrorUtils.formatMessage(code, message);
        }
        UiUtils.showToast(context, message);
        if (sdkListener != null) {
            sdkListener.onPaymentFailed(code, message);
        }
    }

    @Override
    public void thinkingUserProperties(String name, String key, Object value) {
        try {
            JSONObject properties = null;
            if (!"user_delete".equals(name)) {
                properties = new JSONObject();
                properties.put(key, value);
            }
            ThinkingUser.setUserProperties(name, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void community(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            UiUtils.showToast(activity, "R.string.sf_not_init");
            return;
        }

        if (SdkCore.getInstance().getCommunityConfig() == null) {
            UiUtils.showToast(activity, "R.string.sf_error_data_exception");
            return;
        }

        Intent intent = new Intent(activity, ContactPage.class);
        intent.putExtra("sf.enter.community", true);
        startActivitySafely(activity, intent);
    }

    @Override
    public void community(String sectionId, SFRequestListener requestListener) {
        if (!initialized) {
            String message = UiUtils.getString(context, "R.string.sf_not_init");
            if (requestListener != null) {
                requestListener.onFailed(1, message);
            }
            return;
        }

        SdkConfig.Community config = SdkCore.getInstance().getCommunityConfig();
        String url = config == null ? null : config.getUrl(sectionId);
        if (TextUtils.isEmpty(url)) {
            String message = UiUtils.getString(context, "R.string.sf_error_data_exception");
            if (requestListener != null) {
                requestListener.onFailed(1, message);
            }
            return;
        }

        boolean result = SdkUtils.openUrl(context, url);
        if (requestListener != null) {
            if (result) {
                requestListener.onSuccess();
            } else {
                String message = UiUtils.getString(context, "R.string.sf_error_data_exception");
                requestListener.onFailed(1, message);
            }
        }
    }

    @Override
    public void launchGooglePlayReview(Activity activity, SFResultListener<Boolean> listener) {
        if (initializing || !initialized) {
            SdkLogger.info("SFSDK", UiUtils.getString(context, "R.string.sf_not_init"));
            if (listener != null) {
                listener.onResult(Boolean.FALSE);
            }
            return;
        }

        PlayReview.launch(activity, listener);
    }

    @Override
    public void launchGameCustomReview(float score, String content, SFResultListener<Boolean> listener) {
        if (initializing || !initialized) {
            SdkLogger.info("SFSDK", UiUtils.getString(context, "R.string.sf_not_init"));
            if (listener != null) {
                listener.onResult(Boolean.FALSE);
            }
            return;
        }
        // 记录评分
        AnalyticsManager.getInstance().reportGameCustomReview(score, content);
        // 跳转商店
        float reviewThreshold = SdkCore.getInstance().getReviewThreshold();
        if (score >= reviewThreshold) {
            String packageName = context.getPackageName();
            // Falls back to the web store URL in the browser when the store app cannot be opened.
            if (!SdkUtils.openAppStore(context, packageName)) {
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                SdkUtils.openUrl(context, url);
            }
        }

        if (listener != null) {
            listener.onResult(Boolean.TRUE);
        }
    }

    @Override
    public void destroy() {
        if (productDetails != null) {
            productDetails.clear();
            productDetails = null;
        }
        socialHelper = null;
        deepLinkListener = null;
        localeCurrencyListener = null;
        firebaseMessagingListener = null;
        PaymentManager.getInstance().shutdown();
    }

    /**
     * Stores the token on the caller's thread, then replays it to the current listener on the UI
     * thread through setFirebaseMessagingListener.
     */
    public void setFirebaseToken(String token) {
        firebaseToken = token;
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFirebaseMessagingListener(firebaseMessagingListener);
            }
        });
    }

    /**
     * A message that arrives while no listener is registered is dropped, not queued.
     */
    public void dispatchFirebaseMessage(final SFFirebaseMessage message) {
        if (firebaseMessagingListener != null) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    firebaseMessagingListener.onMessageReceived(message);
                }
            });
        }
    }

    /**
     * Stores the list on the caller's thread, then replays it on the UI thread to whatever
     * locale-currency listener is set.
     */
    public void setProductDetails(List<SFProductDetails> details) {
        productDetails = details;
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLocaleCurrencyListener(localeCurrencyListener);
            }
        });
    }

    public void notifyPaymentSuccess(SFOrder order) {
        if (sdkListener != null) {
            sdkListener.onPaymentSuccess(order);
        }
    }

    public SFUser getCurrentUser() {
        return currentUser;
    }

    @Override
    public void queryProfile(final Activity activity, final SFRequestResultListener<SFProfile> listener) {
        if (initializing || !initialized) {
            String message = UiUtils.getString(context, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(1, message);
            }
            return;
        }
        if (currentUser == null) {
            String message = UiUtils.getString(context, "R.string.sf_user_not_login");
            SdkLogger.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(1, message);
            }
            return;
        }

        LoginProvider loginData = LoginHelper.getLoginProvider(activity);
        SocialLoginManager.getInstance().queryProfile(loginData, currentUser.getAccountType(), new ProfileCallback() {
            @Override
            public void onProfileLoaded(ProfileInfo response) {
                // 成功，获取用户信息
                if (listener != null) {
                    SFProfile profile = new SFProfile();
                    profile.setAccountType(response.getAccountType());
                    profile.setAccountId(response.getAccountId());
                    profile.setName(response.getName());
                    profile.setEmail(response.getEmail());
                    profile.setPicture(response.getPicture());
                    profile.setPictureSize(response.getPictureSize());
                    listener.onSuccess(profile);
                }
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    @Override
    public void queryFacebookFriends(SFRequestResultListener<List<SFFriend>> listener) {
        if (initializing || !initialized) {
            String message = UiUtils.getString(context, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(1, message);
            }
            return;
        }
        if (currentUser == null) {
            String message = UiUtils.getString(context, "R.string.sf_user_not_login");
            SdkLogger.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(1, message);
            }
            return;
        }
        FacebookHelper.queryFriends(listener);
    }

    @Override
    public void inviteFacebookFriends(final Activity activity, SFGameContent content, SFRequestResultListener<SFGameResult> listener) {
        if (initializing || !initialized) {
            String message = UiUtils.getString(context, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(1, message);
            }
            return;
        }
        if (currentUser == null) {
            String message = UiUtils.getString(context, "R.string.sf_user_not_login");
            SdkLogger.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(1, message);
            }
            return;
        }
        getSocialHelper().inviteFriends(activity, content, listener);
    }

    @Override
    public void shareNative(Activity activity, SFShareContent content, SFRequestListener listener) {
        if (!getSocialHelper().shareNative(activity, content, listener)) {
            if (listener != null) {
                listener.onFailed(1, null);
            }
        }
    }

    @Override
    public void sharePlatform(Activity activity, SFShareContent content, SFRequestListener listener) {
        if (!getSocialHelper().sharePlatform(activity, content, listener)) {
            if (listener != null) {
                listener.onFailed(1, null);
            }
        }
    }

    /**
     * Overloads without a key use trackEvent; those with a key route the event through
     * trackEventOnPlugin.
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> values) {
        AnalyticsManager.getInstance().trackEvent(eventName, values, null);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> values, SFRequestListener listener) {
        AnalyticsManager.getInstance().trackEvent(eventName, values, listener);
    }

    @Override
    public void trackEvent(String key, String eventName, Map<String, Object> values) {
        AnalyticsManager.getInstance().trackEventOnPlugin(key, eventName, values, null);
    }

    @Override
    public void trackEvent(String key, String eventName, Map<String, Object> values, SFRequestListener listener) {
        AnalyticsManager.getInstance().trackEventOnPlugin(key, eventName, values, listener);
    }

    @Override
    public void completeTutorial(String key, String tutorialId) {
        AnalyticsManager.getInstance().reportTutorialComplete(key, tutorialId);
    }

    /**
     * Returns the live set rather than a copy, so callers see later refreshes and can modify it.
     */
    public Set<Integer> getAccountTypes() {
        return accountTypes;
    }

    /**
     * True for a user of account type 1 whose cached types are empty or exactly {1}. For example,
     * {1} gives true and {1, 3} gives false. An empty set also gives true, so the user keeps
     * counting as guest after a failed or skipped fetch.
     */
    public boolean isGuest() {
        return currentUser != null
                && currentUser.getAccountType() == 1
                && (accountTypes.isEmpty() || (accountTypes.size() == 1 && accountTypes.contains(1)));
    }

    /**
     * Adapts linkDetails to a single callback. Success passes the list, and any failure passes
     * null, including the synchronous failures before init or login. A null callback only
     * refreshes accountTypes.
     */
    public void fetchAccounts(final Consumer<List<SFAccount>> callback) {
        linkDetails(new SFRequestResultListener<List<SFAccount>>() {
            @Override
            public void onSuccess(List<SFAccount> content) {
                if (callback != null) {
                    callback.accept(content);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.accept(null);
                }
            }
        });
    }

    @Override
    public void userCenter(Activity activity) {
        if (initializing) {
            SdkLogger.warn("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }
        if (!initialized) {
            String msg = UiUtils.getString(activity, "R.string.sf_not_init");
            SdkLogger.info("SFSDK", msg);
            notifyLoginFailed(1, msg);
            return;
        }

        Intent intent = new Intent(activity, UserCenterPage.class);
        startActivitySafely(activity, intent);
    }

    @Override
    public void openWebUrl(Activity activity, String title, String url) {
        // A null or empty URL is ignored without any callback.
        if (TextUtils.isEmpty(url)) return;
        WebViewPage.start(activity, title, url);
    }

    /**
     * Creates a fixed pool of five threads on first use and keeps it. The network probe and the
     * diagnosis tasks run on it, and destroy does not shut it down.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        return executor;
    }

    /**
     * Formats the message together with the code, shows it as a toast on the stored context, and
     * passes the formatted text to the listener.
     */
    public void notifyLoginFailed(final int code, final String msg) {
        String errorMessage = ErrorUtils.formatMessage(code, msg);
        UiUtils.showToast(context, errorMessage);
        if (sdkListener != null) {
            sdkListener.onLoginFailed(code, errorMessage);
        }
    }

    /**
     * Defers the analytics failure report until the thinkingdata plugin is ready. The toast and
     * the listener callback happen right away with the formatted message.
     */
    public void notifyInitFailed(final int code, final String msg) {
        AnalyticsManager.getInstance().runWhenPluginReady("thinkingdata", new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().reportInitFailed(code, msg);
            }
        });
        String errorMessage = ErrorUtils.formatMessage(code, msg);
        UiUtils.showToast(context, errorMessage);
        if (sdkListener != null) {
            sdkListener.onInitFailed(code, errorMessage);
        }
    }

    /**
     * Called from submit for role type 4, before that type's analytics report.
     */
    private void notifyExitGame() {
       if (sdkListener != null) {
           sdkListener.onExitGame();
       }
    }

    private SocialHelper getSocialHelper() {
        if (socialHelper == null) {
            socialHelper = new SocialHelper();
        }
        return socialHelper;
    }

    /**
     * When details exist from an earlier load, it clears them and restores purchases before
     * requesting the product ID list. The ID list is handed to PaymentManager for the product
     * query, and a failed ID request is ignored.
     */
    private void loadProductList() {
        if (productDetails != null) {
            productDetails.clear();
            PaymentManager.getInstance().restorePurchases();
        }

        ProductApi.queryProductIds(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> content) {
                PaymentManager.getInstance().queryProductsAsync(content);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    /**
     * Registers lifecycleCallbacks, which the current-activity tracking and payment resume depend
     * on, and makes the application the fallback context.
     */
    public void registerApplication(Application application) {
        context = application;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void submit(Activity activity, SFRoleData roleData) {
        submit(activity, roleData, null);
    }

    @Override
    public void submit(final Activity activity, final SFRoleData roleData, final SFRequestListener listener) {
        try {
            if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
                SdkLogger.error("SFSDK", "Failed to submit game data, the current login user is null.");
                if (listener != null) {
                    listener.onFailed(1, UiUtils.getString(context, "R.string.sf_user_not_login"));
                }
                return;
            }

            if (!SdkUtils.isValidRoleType(roleData.getType())
                    || TextUtils.isEmpty(roleData.getRoleID())
                    || TextUtils.isEmpty(roleData.getServerID())) {
                SdkLogger.error("SFSDK", "Failed to submit game data, invalid params.");
                if (listener != null) {
                    listener.onFailed(1, UiUtils.getString(context, "R.string.sf_error_params_invalid"));
                }
                return;
            }

            roleData.setUid(currentUser.getUid());
            if (!TextUtils.isEmpty(roleData.getRoleID())) {
                currentUser.setRoleID(roleData.getRoleID());
            }
            roleData.setChannelID(SdkCore.getInstance().getChannelId());

            // Types 1 to 4 choose the analytics report: type 2 also activates PaymentManager, and
            // type 4 first tells the listener the game is exiting. Any other type returns here
            // without sending anything or calling the listener.
            switch (roleData.getType()) {
                case 1:
                    AnalyticsManager.getInstance().reportEnterGame(roleData);
                    break;
                case 2:
                    PaymentManager.getInstance().activate(activity);
                    AnalyticsManager.getInstance().reportLevelUp(roleData);
                    break;
                case 3:
                    AnalyticsManager.getInstance().reportCreateRole(roleData);
                    break;
                case 4:
                    notifyExitGame();
                    AnalyticsManager.getInstance().reportExitGame(roleData);
                    break;
                default:
                    return;
            }
            // The submit listener is called only on the UI thread and may be null.
            RoleApi.submit(roleData, new RequestCallback<Object>() {
                @Override
                public void onSuccess(Object content) {
                    SdkLogger.info("SFSDK", "Submit game data " + roleData.getType() + " successfully.");
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String message) {
                    SdkLogger.error("SFSDK", "Failed to submit game data, message:" + message);
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(code, message);
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            SdkLogger.error("SFSDK", "Failed to submit game data with exception, message:" + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(1, e.getMessage());
            }
        }
    }
}
