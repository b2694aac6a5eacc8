package com.sf.sdk.model;

/**
 * The server's verification of a purchase.
 */
public class CheckResult {
    /**
     * 1 verified and delivered, 2 pending, 3 unknown or failed.
     */
    private final int checkState;

    public CheckResult(int checkState) {
        this.checkState = checkState;
    }

    public int getCheckState() {
        return checkState;
    }
}
