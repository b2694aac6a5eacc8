/*
 * Mutable holder for shared content's title, text and link, each set and read through its own
 * getter and setter without checks; unset fields stay null.
 */
package com.sf.sdk.data;

/**
 * What to share: a title, a text and a link.
 */
public class SFShareContent {
    private String title;
    private String text;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
