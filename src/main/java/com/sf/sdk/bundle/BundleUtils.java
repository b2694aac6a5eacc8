package com.sf.sdk.bundle;

import android.os.Bundle;

import java.util.Map;

public class BundleUtils {

    /**
     * Keeps String, int, long, double and boolean values as they are; other values become their
     * text, null values are left out.
     */
    public static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                bundle.putString(e.getKey(), (String) v);
            } else if (v instanceof Integer) {
                bundle.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                bundle.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Double) {
                bundle.putDouble(e.getKey(), (Double) v);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(e.getKey(), (Boolean) v);
            } else if (v != null) {
                bundle.putString(e.getKey(), v.toString());
            }
        }
        return bundle;
    }
}
