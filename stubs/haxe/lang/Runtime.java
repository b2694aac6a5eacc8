// Working replacement for the Haxe Java runtime's haxe.lang.Runtime: dynamic calls and conversions V3Sign uses.
package haxe.lang;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Runtime {
    public static Object callField(Object obj, String field, Object[] args) {
        int count = args == null ? 0 : args.length;
        for (Method method : obj.getClass().getMethods()) {
            if (method.getName().equals(field) && method.getParameterTypes().length == count) {
                try {
                    return method.invoke(obj, args == null ? new Object[0] : args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("Method not found: " + obj.getClass().getName() + "." + field);
    }

    public static boolean toBool(Object obj) {
        return obj != null && (Boolean) obj;
    }

    public static String toString(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Number && ((Number) obj).doubleValue() == ((Number) obj).intValue()) {
            return Integer.toString(((Number) obj).intValue());
        }
        return obj.toString();
    }

    public static boolean valEq(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
