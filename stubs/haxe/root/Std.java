// Working replacement for Haxe's Std on the Java target: type tests and conversion to String.
package haxe.root;

import haxe.lang.Runtime;

public class Std {
    public static boolean isOfType(Object v, Object t) {
        if (v == null) {
            return false;
        }
        if (t == int.class) {
            return v instanceof Number && ((Number) v).doubleValue() == ((Number) v).intValue();
        }
        if (t == double.class) {
            return v instanceof Number;
        }
        if (t == boolean.class) {
            return v instanceof Boolean;
        }
        return ((Class<?>) t).isInstance(v);
    }

    public static String string(Object s) {
        return Runtime.toString(s) + "";
    }
}
