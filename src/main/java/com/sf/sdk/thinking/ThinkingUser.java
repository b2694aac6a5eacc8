/*
 * Forwards a user-property operation, chosen by its name, to the ThinkingData instance registered
 * in ThinkingHelper. Calls made before the thinkingdata plugin registers that instance are logged
 * and dropped, not queued.
 */
package com.sf.sdk.thinking;

import com.sf.sdk.log.Logger;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ThinkingData user properties, by operation name.
 */
public class ThinkingUser {

    /**
     * @param op user_set, user_setOnce, user_add, user_append, user_unset or user_delete
     * @param props the properties; null for user_delete, only the names count for user_unset
     */
    public static void setUserProperties(String op, JSONObject props) {
        ThinkingAnalyticsSDK sdk = ThinkingHelper.getSdk();
        if (sdk == null) {
            Logger.warn("SFSDK", "ThinkingData is not initialized, user properties ignored: " + op);
            return;
        }
        // Names must match exactly, case included; an unrecognized name only logs a warning and
        // sends nothing.
        switch (op) {
            case "user_set":
                sdk.user_set(props);
                break;
            case "user_setOnce":
                sdk.user_setOnce(props);
                break;
            case "user_add":
                sdk.user_add(props);
                break;
            case "user_append":
                sdk.user_append(props);
                break;
            case "user_unset":
                // user_unset takes property names, so only the keys of props are collected and
                // their values are ignored; for example {"level":5,"vip":true} unsets level and
                // vip.
                List<String> names = new ArrayList<>();
                for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                    names.add(keys.next());
                }
                sdk.user_unset(names.toArray(new String[0]));
                break;
            // Deletes the whole user, so props is not read.
            case "user_delete":
                sdk.user_delete();
                break;
            default:
                Logger.warn("SFSDK", "Unknown ThinkingData user operation: " + op);
        }
    }
}
