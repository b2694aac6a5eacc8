/*
 * Computes an MD5 request signature from a parameter map. getSign copies the map and flattens
 * nested values in the copy into dotted or indexed keys through transMultilevelToSingleLevel.
 * paraFilter then drops empty and signature-named entries, and createLinkString joins the rest
 * into a sorted key=value string. getSign appends the MD5 of the secret key and hashes the whole
 * string again. The last pre-hash string is kept in the static prestrCheak, and each call
 * overwrites it.
 */
package haxe.root;

import haxe.crypto.Md5;
import haxe.ds.StringMap;
import haxe.ds._StringMap.StringMapKeyIterator;
import haxe.lang.Runtime;
import haxe.lang.StringExt;

public class V3Sign {
    public static String SIGNATURE = "signature";

    public static String ACCESS_TOKEN = "accessToken";

    public static String SIGN_METHOD = "signMethod";

    public static String QSTRING_SPLIT = "&";

    public static String QSTRING_EQUAL = "=";

    /**
     * Holds the string that the latest getSign call hashed, set just before it returns; null until
     * the first call.
     */
    public static String prestrCheak = null;

    /**
     * Example: with keys ordered a then b, {a: 1, b: "x"} gives "a=1&b=x&" plus the MD5 of the
     * secret, and the result is the MD5 of that string. paraMap must be non-null, since copy() is
     * called on it.
     */
    public static String getSign(StringMap<Object> paraMap, String systerSecretKey) {
        if (null == systerSecretKey) {
            systerSecretKey = "YOUR_SECRET_KEY";
        }
        // The copy leaves the caller's map unchanged; params is the same object under another
        // type, so it sees the flattened entries.
        StringMap copied = paraMap.copy();
        StringMap<Object> params = ((StringMap<Object>) copied);
        // The keys come from paraMap, since copied changes in the loop.
        StringMapKeyIterator keyIterator = (new StringMapKeyIterator(paraMap));
        while (Runtime.toBool((Boolean) Runtime.callField(keyIterator, "hasNext", (Object[]) null))) {
            String field = Runtime.toString(Runtime.callField(keyIterator, "next", (Object[]) null));
            Object fieldValue = copied.get(field);
            if (null == fieldValue) {
                continue;
            } else {
                // Scalar values are replaced by their string form; anything else, such as an array
                // or an object, is taken apart into several single-level keys.
                if (Std.isOfType(fieldValue, String.class) || Std.isOfType(fieldValue, int.class) || Std.isOfType(fieldValue, double.class) || Std.isOfType(fieldValue, boolean.class)) {
                    copied.set(field, Std.string(fieldValue));
                } else {
                    // Multi-level
                    copied.remove(field);
                    V3Sign.transMultilevelToSingleLevel(copied, fieldValue, field);
                }
            }
        }
        // Filtering runs after flattening, so nested names such as "x.signature" are dropped too.
        String prestr = V3Sign.createLinkString(V3Sign.paraFilter(params), true, false) + QSTRING_SPLIT + Md5.encode(systerSecretKey);
        V3Sign.prestrCheak = prestr;
        return Md5.encode(prestr);
    }

    /**
     * Returns a new map holding only string values; null params give an empty map.
     */
    public static StringMap<String> paraFilter(StringMap<Object> params) {
        StringMap result = new StringMap();
        if (null == params) {
            return result;
        }
        StringMapKeyIterator keyIterator = (new StringMapKeyIterator(params));
        while (Runtime.toBool((Boolean) Runtime.callField(keyIterator, "hasNext", (Object[]) null))) {
            String key = Runtime.toString(Runtime.callField(keyIterator, "next", (Object[]) null));
            // Missing or null values become null and are skipped; others are turned into strings,
            // so array elements stored raw by transMultilevelToSingleLevel are stringified here.
            String value = (params.exists(key) && params.get(key) != null ? Std.string(params.get(key)) : null);
            if (value == null) {
                continue;
            } else {
                if (Std.isOfType(value, String.class) && null != value && !Runtime.valEq(value, "")) {
                    // This is a substring check, not equality: a key such as "signatureType" or
                    // "data.signMethod" is dropped as well.
                    if ((-1 == StringExt.indexOf(key, V3Sign.SIGNATURE, null)) && (-1 == StringExt.indexOf(key, V3Sign.SIGN_METHOD, null))) {
                        result.set(key, value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes into params recursively; field is the key prefix, and null means top level.
     */
    public static void transMultilevelToSingleLevel(StringMap<Object> params, Object obj, String field) {
        // Array elements are keyed by the prefix plus the index with no separator, so "items" with
        // two elements gives "items0" and "items1". Each element is stored as it is, without
        // further flattening, and an empty array adds nothing.
        if (Std.isOfType(obj, Array.class)) {
            Array array = ((Array) obj);
            if (array.length == 0) {
                return;
            }
            int index = 0;
            int length = array.length;
            while (index < length) {
                int current = index++;
                params.set((field + current), array.__get(current));
            }
            return;
        }
        // Object fields get "prefix.key" names and recurse until a scalar is reached, so {user:
        // {id: 5}} gives "user.id" = "5".
        Array<String> keys = Reflect.fields(obj);
        int keyIndex = 0;
        int keyCount = keys.length;
        while (keyIndex < keyCount) {
            String key = (keys).__get(keyIndex);
            ++keyIndex;
            Object attrValue = Reflect.getProperty(obj, key);
            String fieldName;
            if (null != field) {
                fieldName = (field + ".") + key;
            } else {
                fieldName = key;
            }
            if (Std.isOfType(attrValue, String.class) || Std.isOfType(attrValue, int.class) || Std.isOfType(attrValue, double.class) || Std.isOfType(attrValue, boolean.class)) {
                params.set(fieldName, Std.string(attrValue));
            } else {
                V3Sign.transMultilevelToSingleLevel(params, attrValue, fieldName);
            }
        }
    }

    /**
     * Joins entries as key=value pairs separated by "&", with no "&" after the last pair, so a→1,
     * b→2 gives "a=1&b=2". Order is the map's iteration order unless sort is set.
     */
    public static String createLinkString(StringMap<String> params, boolean sort, boolean encode) {
        StringMapKeyIterator keyIterator = (new StringMapKeyIterator(params));
        Array<String> keys = new Array<String>(new String[]{});
        while (Runtime.toBool((Boolean) Runtime.callField(keyIterator, "hasNext", (Object[]) null))) {
            String key = Runtime.toString(Runtime.callField(keyIterator, "next", (Object[]) null));
            keys.push(key);
        }
        if (sort) {
            // Reuse the shared comparator instance
            V3Sign_createLinkString_149__Fun compare;
            // The comparator is created once and cached in its static field, so later calls share
            // it.
            if (V3Sign_createLinkString_149__Fun.__hx_current != null) {
                compare = V3Sign_createLinkString_149__Fun.__hx_current;
            } else {
                compare = new V3Sign_createLinkString_149__Fun();
                V3Sign_createLinkString_149__Fun.__hx_current = compare;
            }
            keys.sort(compare);
        }
        String prestr = "";
        int index = 0;
        int length = keys.length;
        while (index < length) {
            String key = (keys).__get(index);
            ++index;
            String value = Runtime.toString(params.get(key));
            if (null == value) {
                continue;
            } else {
                if (keys.length == index) {
                    prestr = (((prestr + key) + QSTRING_EQUAL) + value);
                } else {
                    prestr = ((((prestr + key) + QSTRING_EQUAL) + value) + QSTRING_SPLIT);
                }
            }
        }
        return prestr;
    }
}
