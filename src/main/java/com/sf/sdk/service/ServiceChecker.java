package com.sf.sdk.service;

/**
 * Stand-in for the Google Play Services availability check (GoogleApiAvailability), which is not
 * available here: Play Services count as present.
 */
public class ServiceChecker {

    public static boolean isAvailable() {
        return true;
    }
}
