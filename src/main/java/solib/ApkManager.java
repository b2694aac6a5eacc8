/*
 * Downloads an APK from a url and passes the file to Utils.installApk, sending progress, success
 * and failure to KengSDKv2.callEvent as JSON built by SoManager.callBackMessage. The two static
 * fields hold the last successful download, so a repeat call with the same url skips the network
 * and installs the stored file again. The download runs through DownloadImpl's queue, and every
 * later step happens in its listener callbacks.
 */
package solib;

import android.net.Uri;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.Extra;

import java.io.File;

import org.haxe.extension.KengSDKv2;

import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class ApkManager {
    /**
     * Set only after a download finishes without error, and null until then, so the first call
     * always downloads.
     */
    public static String downloadedFilePath = null;
    private static String downloadedUrl = null;
    public static void downloadApk(String url) {
        // Both conditions must hold: a url that differs from the last successful one is downloaded
        // again even when a file is already stored.
        if (downloadedFilePath != null && url.equals(downloadedUrl)) {
            //已经下载
            KengSDKv2.callEvent("onApkDownloadSuccess",SoManager.callBackMessage(0,""));
            Utils.installApk(downloadedFilePath);
            return;
        }
        DownloadImpl.getInstance().with(url)
                .enqueue(new DownloadListenerAdapter() {
                    @Override
                    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                        super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                    }

                    @Override
                    public void onProgress(String url, long downloaded, long length, long usedTime) {
                        super.onProgress(url, downloaded, length, usedTime);
                        ZLog.log(" progress:" + downloaded + "/" + length + " url:"+url);
                        // A total length of zero is reported as a network failure with code 1002,
                        // but nothing here cancels the download, so later callbacks can still
                        // arrive.
                        if (length == 0){
                            KengSDKv2.callEvent("onCheckUpdateFail",SoManager.callBackMessage(1002,"网络异常("+url+")"));
                        }else {
                            // Progress is sent as a fraction in the msg field, e.g. 512 of 2048
                            // bytes gives "0.25".
                            KengSDKv2.callEvent("onCheckProgress", SoManager.callBackMessage(0, ((double) downloaded / length) + ""));
                        }
                    }

                    //下载结束
                    @Override
                    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                        if (throwable!=null){
                            KengSDKv2.callEvent("onCheckUpdateFail",SoManager.callBackMessage(1002,"网络异常("+url+")"));
                            return super.onResult(throwable, path, url, extra);
                        }
                        ZLog.warring("Downloaded: path:" + path + " url:"+url + " length:"+new File(path.getPath()).length());
                        KengSDKv2.callEvent("onApkDownloadSuccess",SoManager.callBackMessage(0,""));
                        Utils.installApk(path.getPath());
                        // These fields are written after installApk is called and only on the
                        // success path, so a failed download never replaces the stored path and
                        // url.
                        downloadedFilePath = path.getPath();
                        downloadedUrl = url;
                        return super.onResult(throwable, path, url, extra);
                    }
                });
    }
}
