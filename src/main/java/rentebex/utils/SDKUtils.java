/*
 * Copies a map's keys into a new list; a null map gives an empty list.
 */
package rentebex.utils;

import java.util.ArrayList;
import java.util.Map;

public class SDKUtils {
    /** 取出所有键名 */
    public static <V> ArrayList<String> mapToArrayList(Map<String, V> map) {
        ArrayList<String> list = new ArrayList<String>();
        if (map != null) list.addAll(map.keySet());
        return list;
    }
}
