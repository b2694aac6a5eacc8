/*
 * Turns an error code and a server message into text for the user: a non-empty message is used,
 * otherwise a fixed text for the code.
 */
package com.sf.sdk.util;

import android.text.TextUtils;

public class ErrorUtils {
    /**
     * The given message, or when it is empty a default text for the code.
     */
    public static String formatMessage(int code, String msg) {
        // A non-empty message is used as is, even for a known code, so code 2005 with "Cancelled
        // by user" shows that text.
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        switch (code) {
            // Negative codes are network failures, 1018 to 1020 are refused account deletions, and
            // 2001 to 2012 are Google Play payment errors.
            case -1:
                return "Network request failed.";
            case -3:
                return "The network is unavailable, please check it and retry.";
            case 1018:
                return "The account deletion is under review.";
            case 1019:
                return "The account has an order in progress.";
            case 1020:
                return "The account cannot be deleted yet.";
            case 2001:
                return "Payment failed.";
            case 2002:
                return "Google Play did not respond in time.";
            case 2003:
                return "Google Play does not support this purchase on this device.";
            case 2004:
                return "Not connected to Google Play.";
            case 2005:
                return "Payment canceled.";
            case 2006:
                return "Google Play is currently unavailable.";
            case 2007:
                return "Google Play billing is unavailable.";
            case 2008:
                return "The product is not available for purchase.";
            case 2009:
            // 2009 and 2010 share one generic billing text.
            case 2010:
                return "Google Play billing error.";
            case 2011:
                return "The product is already owned.";
            case 2012:
                return "The product is not owned.";
            default:
                // An unknown code names itself, so 500 gives "Request failed, code: 500."
                return "Request failed, code: " + code + ".";
        }
    }
}
