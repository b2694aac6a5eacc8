/*
 * Runs a hot update of a native library. checkUpdate chooses a path by url suffix: .apk urls go to
 * ApkManager, anything not ending in .zip is rejected, and a zip whose url equals the stored
 * download_zip value is skipped. A new zip is downloaded, unpacked into a cache subfolder named
 * after the file, and the path of libApplicationMain.so is reported in an onCheckUpdateSuccess
 * event. cacheSo writes the keys that getDownloadedZipFile and getApplicationMainSoPath read
 * later, and callBackMessage builds every event payload.
 */
package solib;

import android.net.Uri;
import android.os.Build;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.Extra;

import java.io.File;

import org.haxe.extension.KengSDKv2;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.core.KengSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class SoManager {
    /**
     * Event codes: 1001 for a url that is not a zip, 1002 for network problems, 1003 for a zip
     * that cannot be extracted, and 0 for success or when no update is needed.
     */
    public static void checkUpdate(String url, String pass) {
        if (url.endsWith(".apk")){
            //如果是APK包
            ZLog.log("正在下载APK包体");
            ApkManager.downloadApk(url);
            return;
        }
        //判断是否zip包
        if (!url.endsWith(".zip")){
            ZLog.error("提供的热更新包需要为.zip格式");
            KengSDKv2.callEvent("onCheckUpdateFail",callBackMessage(1001,"提供的热更新包需要为.zip格式"));
            return;
        }
        //判断是否已下载
        if (url.equals(getDownloadedZipFile())){
            ZLog.warring("OpenFLSoManager","so文件已下载");
            KengSDKv2.callEvent("onCheckUpdateNotUpdate", callBackMessage(0,"当前版本已经装载"));
            return;
        }
        DownloadImpl.getInstance().with(url)
                .enqueue(new DownloadListenerAdapter() {
                    @Override
                    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                        super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                        ZLog.log("OpenFLSoManager","onStart");
                    }

                    @Override
                    public void onProgress(String url, long downloaded, long length, long usedTime) {
                        super.onProgress(url, downloaded, length, usedTime);
                        ZLog.log("OpenFLSoManager","" + ((double) downloaded / length), " progress:" + downloaded + "/" + length);
                        if (length == 0){
                            KengSDKv2.callEvent("onCheckUpdateFail",callBackMessage(1002,"网络异常("+url+")"));
                        }else {
                            KengSDKv2.callEvent("onCheckProgress", callBackMessage(0, ((double) downloaded / length) + ""));
                        }

                    }

                    //下载结束
                    @Override
                    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                        if (throwable!=null){
                            KengSDKv2.callEvent("onCheckUpdateFail",callBackMessage(1002,"网络异常("+url+")"));
                            return super.onResult(throwable, path, url, extra);
                        }
                        ZLog.warring("OpenFLSoManager","Downloadeded");
                        String name = url.substring(url.lastIndexOf("/")+1);
                        String lastVersionName = name.substring(0,name.lastIndexOf("."));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                            String destinationDirectory = Utils.getContext().getCacheDir().getAbsolutePath() + "/" + lastVersionName;
                            File f = new File(destinationDirectory);
                            // An existing folder for the same version is removed first, so files
                            // from an earlier extraction do not mix with the new ones.
                            if (f.exists()){
                                deleteFile(f);
                            }
                            // pass is passed on as given, and ZipExtractorTask treats an empty
                            // string as no password.
                            ZipExtractorTask task = new ZipExtractorTask(Utils.getContext(), path.getPath(), destinationDirectory, pass);
                            task.setOnExtractListener(new ZipExtractorTask.OnExtractListener() {
                                @Override
                                public void onExtract(boolean success, String soPath) {
                                    if (success){
                                        JSONObject j = new JSONObject();
                                        try {
                                            j.put("url", url);
                                            j.put("lastVersion",lastVersionName);
                                            // soPath can be null when no entry named
                                            // libApplicationMain.so was found, because extraction
                                            // still reports success in that case.
                                            j.put("mainSoPath",soPath);
                                            j.put("zipFile",path.getPath());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        KengSDKv2.callEvent("onCheckUpdateSuccess", callBackMessage(0,j.toString()));
                                    }else{
                                        KengSDKv2.callEvent("onCheckUpdateFail",callBackMessage(1003,"压缩包损坏，无法解压"));
                                    }

                                }
                            });
                            // Extraction runs asynchronously, so onResult returns before the
                            // success or failure event is sent.
                            task.execute();

                        }
                        return super.onResult(throwable, path, url, extra);
                    }
                });
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a folder that is not empty; a null listFiles result skips straight to the delete attempt.
     */
    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] fs = file.listFiles();
            if (fs!=null){
                for (File f : fs) {
                    deleteFile(f);
                }
            }
        }
        file.delete();// 删除空文件夹
    }

    public static String getDownloadedZipFile() {
        return SharedObject.getString("download_zip");
    }

    public static void cacheSo(String lastso, String lastver, String download_zip, String lastvercode) {
        if (download_zip.contains("//")){
            download_zip = download_zip.replaceAll("(?<!:)//", "/");
        }
        SharedObject.updateKey("download_zip",download_zip);
        SharedObject.updateKey("lastso",lastso);
        SharedObject.updateKey("lastver",lastver);
        SharedObject.updateKey("lastvercode",lastvercode  );
    }

    public static String getCPUABI() {
      
        // Any ABI string that does not contain arm64-v8a, x86 values included, falls back to
        // armeabi-v7a.
        if (Build.CPU_ABI.contains("arm64-v8a")){
            return "arm64-v8a";
        }else{
            return "armeabi-v7a";
        }
    }

    public static String getApplicationMainSoPath() {
        String path = SharedObject.getString("lastso");
        // The cached library is used only when a path is stored, the installed app version is
        // lower than the stored version code, and the file still exists. Once the app itself
        // reaches that code or higher, the bundled ApplicationMain is returned.
        if (path!=null && KengSDK.getInstance().getAppVersion()<SharedObject.getInt("lastvercode")){
            File f = new File(path);
            if (f.exists()){
                //存在文件，直接返回
                return path;
            }
        }
        //否则使用包体自带的
        return "ApplicationMain";
    }

    /**
     * Builds payloads such as {"code":1002,"msg":"..."}; a JSONException is only printed, and
     * whatever keys were already added are kept.
     */
    public static String callBackMessage(int code,String msg){
       JSONObject j = new JSONObject();
       try {
           j.put("code", code);
           j.put("msg", msg);
           }catch (JSONException e) {
               e.printStackTrace();
           }
        return j.toString();
    }
}
