// Working replacement for the downloader library's Extra: what a download was asked for (here only its URL).
package com.download.library;

public class Extra {
    protected final String url;

    Extra(String url) {
        this.url = url;
    }
}
