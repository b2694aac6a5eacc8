/*
 * Mutable holder for a game request's title and message, filled through setters and read back
 * through getters without checks.
 */
package com.sf.sdk.data;

/**
 * Content of a Facebook game request (invite).
 */
public class SFGameContent {
    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
