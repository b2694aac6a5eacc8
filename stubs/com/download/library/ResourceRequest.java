// Working replacement for the downloader library's ResourceRequest: enqueue downloads the URL with HttpURLConnection
// on a background thread into <cache dir>/download/<file name>, reporting start, progress and the result (a file
// Uri, or the throwable) on the main thread.
package com.download.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceRequest extends Extra {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    ResourceRequest(Context context, String url) {
        super(url);
        this.context = context;
    }

    public void enqueue(final DownloadListenerAdapter listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "Downloader").start();
    }

    private void download(final DownloadListenerAdapter listener) {
        final long begin = System.currentTimeMillis();
        File file = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            final String userAgent = System.getProperty("http.agent");
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            final long length = Math.max(connection.getContentLengthLong(), 0);
            final String disposition = connection.getHeaderField("Content-Disposition");
            final String mimetype = connection.getContentType();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(url, userAgent, disposition, mimetype, length, ResourceRequest.this);
                }
            });
            String name = Uri.parse(url).getLastPathSegment();
            File dir = new File(context.getCacheDir(), "download");
            dir.mkdirs();
            file = new File(dir, name == null || name.isEmpty() ? "download" : name);
            long done = 0;
            long reported = begin;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (System.currentTimeMillis() - reported >= 200) {
                        reported = System.currentTimeMillis();
                        progress(listener, done, length, reported - begin);
                    }
                }
            } finally {
                connection.disconnect();
            }
            progress(listener, done, length, System.currentTimeMillis() - begin);
            result(listener, null, Uri.fromFile(file));
        } catch (Throwable t) {
            if (file != null) {
                file.delete();
            }
            result(listener, t, null);
        }
    }

    private void progress(final DownloadListenerAdapter listener, final long done, final long length, final long used) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(url, done, length, used);
            }
        });
    }

    private void result(final DownloadListenerAdapter listener, final Throwable throwable, final Uri path) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(throwable, path, url, ResourceRequest.this);
            }
        });
    }
}
