// Working replacement for the Haxe Java runtime's StringMapKeyIterator: iterates a snapshot of the map's keys, so the
// map may be changed during the iteration.
package haxe.ds._StringMap;

import haxe.ds.StringMap;

import java.util.ArrayList;
import java.util.List;

public class StringMapKeyIterator<T> {
    private final List<String> keys;
    private int index;

    public StringMapKeyIterator(StringMap<T> map) {
        keys = new ArrayList<>(map.h.keySet());
    }

    public boolean hasNext() {
        return index < keys.size();
    }

    public String next() {
        return keys.get(index++);
    }
}
