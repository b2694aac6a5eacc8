// Working replacement for Haxe's Reflect on the Java target: an object's public instance fields, as Haxe sees them.
package haxe.root;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Reflect {
    public static Array<String> fields(Object o) {
        Array<String> names = new Array<String>(new String[]{});
        if (o != null) {
            for (Field field : o.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    names.push(field.getName());
                }
            }
        }
        return names;
    }

    public static Object getProperty(Object o, String field) {
        try {
            return o == null ? null : o.getClass().getField(field).get(o);
        } catch (Exception e) {
            return null;
        }
    }
}
