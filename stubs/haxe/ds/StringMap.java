// Working replacement for the Haxe Java runtime's haxe.ds.StringMap: a String-keyed hash map.
package haxe.ds;

import java.util.HashMap;

public class StringMap<T> {
    public final HashMap<String, T> h = new HashMap<>();

    public T get(String key) {
        return h.get(key);
    }

    public void set(String key, T value) {
        h.put(key, value);
    }

    public boolean exists(String key) {
        return h.containsKey(key);
    }

    public boolean remove(String key) {
        if (!h.containsKey(key)) {
            return false;
        }
        h.remove(key);
        return true;
    }

    public StringMap<T> copy() {
        StringMap<T> copy = new StringMap<>();
        copy.h.putAll(h);
        return copy;
    }
}
