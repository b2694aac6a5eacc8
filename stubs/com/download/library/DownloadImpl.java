// Working replacement for the downloader library's DownloadImpl: with(Context) keeps the context whose cache dir
// receives the files; with(url) makes a request that enqueue runs.
package com.download.library;

import android.content.Context;

public class DownloadImpl {
    private static final DownloadImpl instance = new DownloadImpl();

    private Context context;

    public static DownloadImpl getInstance() {
        return instance;
    }

    public DownloadImpl with(Context context) {
        this.context = context;
        return this;
    }

    public ResourceRequest with(String url) {
        if (context == null) {
            throw new IllegalStateException("DownloadImpl.with(Context) must be called first");
        }
        return new ResourceRequest(context, url);
    }
}
