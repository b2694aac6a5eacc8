package com.sf.sdk.util;

public class PluginFactory {
    /**
     * A new instance of the named class through its no-argument constructor.
     */
    public static Object createInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
