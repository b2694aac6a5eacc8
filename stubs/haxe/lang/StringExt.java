// Working replacement for the Haxe Java runtime's haxe.lang.StringExt: Haxe String methods on Java strings.
package haxe.lang;

public class StringExt {
    public static int indexOf(String me, String str, Object startIndex) {
        return me.indexOf(str, startIndex == null ? 0 : ((Number) startIndex).intValue());
    }
}
