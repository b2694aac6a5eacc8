/*
 * Exposes the update logic as a Plugin. Its methods forward to SoManager to check, cache and read
 * the active library path, and add helpers that return the cache folder and restart the app.
 * Results come back as strings, including "true" and "false" from canUpdate.
 */
package solib;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.safedk.android.utils.Logger;

import rentebex.listeners.CommonCallListener;
import rentebex.modules.Plugin;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class SoPlugin extends Plugin {

    @Override
    public void onInit(CommonCallListener listener) {
        // Success is reported before anything else runs, so the logging below cannot change the
        // result.
        listener.onSuccess();
      
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            ZLog.error("项目运行架构：",getBuildABI());
            ZLog.error("nativeLibraryDir=",Utils.getContext().getApplicationInfo().nativeLibraryDir);
            ZLog.error("absolutePath=",Utils.getContext().getCacheDir().getAbsolutePath());
        }
        
    }

    public void checkUrl(String url, String pass) {
        // The literal string "null" becomes an empty password, which the extractor reads as no
        // password.
        SoManager.checkUpdate(url, "null".equals(pass)?"":pass);
    }

    public String canUpdate(String url) {
        // Returns "false" only for the url stored as already loaded; a null url gives "true".
        return url != null && url.equals(SoManager.getDownloadedZipFile())?"false":"true";
    }

    public String getBuildABI() {
        return SoManager.getCPUABI();
    }

    public String getApplicationMainSoPath() {
        return SoManager.getApplicationMainSoPath();
    }

    public String getApplicationCache() {
        String v = SharedObject.getString("lastver");
        if (v == null){
        	return "";
        }
        // This builds the same folder that checkUpdate extracts into, the cache directory plus the
        // version name; an empty string means no version was cached.
        return Utils.getContext().getCacheDir().getAbsolutePath() + "/" + v;
    }

    public void resetApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            Intent intent = Utils.getApplication().getPackageManager()
                            .getLaunchIntentForPackage(Utils.getApplication().getPackageName());
            // CLEAR_TASK together with NEW_TASK starts the launch activity in a fresh task, and
            // the current process is then killed so the app comes back in a new process.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            safedk_Application_startActivity(Utils.getApplication(), intent);
            Process.killProcess(Process.myPid());
        }
        // Reached only if killProcess did not end the process, or below API level 3, where no
        // relaunch is started.
        System.exit(0);
    }

    public void cacheSo(String lastso, String lastver, String download_zip, String lastvercode) {
        SoManager.cacheSo(lastso, lastver, download_zip, lastvercode);
    }

    public static void safedk_Application_startActivity(Application application, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Application;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        application.startActivity(intent);
    }
}
