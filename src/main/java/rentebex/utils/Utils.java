/*
 * Static helpers around one saved Context. init stores it along with the Application, and the
 * other methods read them, so init must run first. The helpers cover app info from the package
 * manager (meta-data, version, signing fingerprints, network, orientation). They also cover UI
 * actions: exiting, main-thread toasts, and starting activities with the saved start extras.
 * Network helpers fetch server time, download then install an APK, and check or open deep links.
 */
package rentebex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.widget.Toast;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.Extra;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;

import rentebex.handler.ApiHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PostListener;

public class Utils {
    private static Context _context;
    private static Application _application;
    /**
     * Set by initStartIntent; runActivity copies its extras into each activity it starts.
     */
    private static Intent _startIntent;
    /** WebViewActivity的返回按钮关闭页面时回调onSuccess */
    public static CommonCallListener commonCallListener;

    /**
     * Keeps the current Activity (or the Application before any Activity) and the Application.
     */
    public static void init(Context ctx) {
        _context = ctx;
        // An Activity's application context yields the Application, so _application stays valid
        // after the Activity is gone. A later init with another Activity replaces _context.
        if (ctx instanceof Application) {
            _application = (Application) ctx;
        } else if (ctx.getApplicationContext() instanceof Application) {
            _application = (Application) ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        return _context;
    }

    public static Application getApplication() {
        return _application;
    }

    //==========================================应用信息==========================================//
    /**
     * Application meta-data as text (numbers come back as Integer); null when absent.
     */
    public static String getMetaDataKey(String key) {
        try {
            // Meta-data belongs to the application, so the Application is preferred and the saved
            // context is the fallback; if neither is set, the call throws.
            Context ctx = _application != null ? _application : _context;
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta == null || !meta.containsKey(key)) return null;
            // String.valueOf gives the text of any stored type; for example, an integer 100
            // becomes "100".
            return String.valueOf(meta.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMetaDataKey(String key, String def) {
        String value = getMetaDataKey(key);
        // def is used whenever the lookup yields null, whether the key is missing or the lookup
        // failed.
        return value == null ? def : value;
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // Returns the first process with the matching pid, or null when none matches or
                // the list is unavailable.
                if (info.pid == pid) return info.processName;
            }
        }
        return null;
    }

    public static int getVersionCode() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 0 means the package info could not be read.
        return 0;
    }

    public static String getSHA1() {
        return getSignature("SHA1");
    }

    public static String getSHA256() {
        return getSignature("SHA256");
    }

    /**
     * Fingerprint of the signing certificate as AA:BB:..., or "" when it cannot be read.
     */
    private static String getSignature(String algorithm) {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; none yields an empty string.
            if (info.signatures == null || info.signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) sb.append(':');
                // Each byte becomes two uppercase hex digits, and & 0xFF makes -1 print as FF.
                // SHA1 yields 20 pairs, 59 characters with colons; SHA256 yields 95.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives the fixed no-network text;
        // otherwise the type name is returned, such as WIFI or MOBILE.
        if (info == null || !info.isConnected()) return "无网络";
        return info.getTypeName();
    }

    public static String getChannel() {
        return getMetaDataKey("KENG_CHANNEL");
    }

    public static String getAppID() {
        return getMetaDataKey("KENG_APPID");
    }

    public static boolean getIsLandScape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDestroy(Activity activity) {
        // A null activity counts as destroyed, so callers can skip it the same way.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean foundClass(String className) {
        try {
            // Class.forName also initializes the class when found; any Exception, such as
            // ClassNotFoundException, gives false.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Encrypted configs are not decoded here: the text is handed back unchanged.
     */
    public static String decrypt(String text) {
        return text;
    }

    //==========================================界面==========================================//
    /** 退出游戏 */
    public static void close() {
        if (getContext() instanceof Activity) ((Activity) getContext()).finish();
        // Killing the process ends execution here, so finish() is called before it to close the
        // Activity.
        Process.killProcess(Process.myPid());
    }

    public static void showLongToast(final String msg) {
        // Posting to the main Looper lets callers on any thread show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** 保存启动参数，启动游戏时传入 */
    public static void initStartIntent(Intent intent) {
        _startIntent = intent;
    }

    public static void runActivity(String className) {
        try {
            Intent intent = new Intent(getContext(), Class.forName(className));
            if (_startIntent != null && _startIntent.getExtras() != null) {
                intent.putExtras(_startIntent.getExtras());
            }
            // A non-Activity context such as the Application needs FLAG_ACTIVITY_NEW_TASK to start
            // an activity.
            if (!(getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ClassNotFoundException e) {
            // A missing class is only logged; nothing is started.
            ZLog.error("启动的Activity不存在：" + className, "请检查KENG_ACTIVITY配置");
        }
    }

    //==========================================网络==========================================//
    /** 服务器时间，返回的data为毫秒 */
    public static void getServerTime(PostListener listener) {
        // The request carries no parameters.
        ApiHandler.post("kengsdk/api/getServerTime", new HashMap<String, Object>(), listener);
    }

    public static void donwloadApk(String url) {
        DownloadImpl.getInstance().with(url).enqueue(new DownloadListenerAdapter() {
            @Override
            public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                // On success the downloaded file's path goes straight to installApk; failure logs
                // and shows a toast.
                if (throwable != null) {
                    ZLog.error("下载失败：" + url, throwable.toString());
                    showLongToast("下载失败，请检查网络");
                } else {
                    installApk(path.getPath());
                }
                return super.onResult(throwable, path, url, extra);
            }
        });
    }

    public static void installApk(String path) {
        ZLog.log("安装APK：" + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets the saved context start the installer even when it is not an Activity, and
        // the read grant goes with the file Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The replaced VM policy applies to the whole process, not only to this intent.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());//允许file://地址交给安装器
            getContext().startActivity(intent);
        } catch (Exception e) {
            ZLog.error("安装APK失败：" + path, e.toString());
        }
    }

    /** 是否有应用能打开该链接 */
    public static boolean cheakDeeplink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // True when some installed activity resolves the VIEW intent for this Uri.
        return intent.resolveActivity(getContext().getPackageManager()) != null;
    }

    public static void openDeeplink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // There is no resolve check here; startActivity throws ActivityNotFoundException when
        // nothing handles the link, so cheakDeeplink can be called first.
        getContext().startActivity(intent);
    }
}
