/*
 * Stores every value, including ints and running flags, as a string in the package-named private
 * SharedPreferences file, through static methods like ShareManager's, plus removeKey. Reads before
 * init return null or 0; writes before init are logged and skipped.
 */
package rentebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedObject {
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;

    public static void init(Context activity) {
        settings = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * 更新一个键值
     */
    static public void updateKey(String strKey, String strValue) {

        if (settings == null) {
            ZLog.log("异常保存：" + strKey + "(" + strValue + ")");
            return;
        }
        if (null != getString("debug") && true == getString("debug").equals("true")) {
            ZLog.log("ShareData " + strKey + "=" + strValue);
        }
        editor = settings.edit();
        editor.putString(strKey, strValue);
        editor.commit();
    }

    /**
     * Stores the int as text, so 5 becomes "5", which getInt later parses back to 5.
     */
    static public void updateKey(String strKey, int nValue) {
        updateKey(strKey, String.valueOf(nValue));
    }

    /**
     * Has no settings check, so init must run before this is called.
     */
    static public void removeKey(String strKey) {
        editor = settings.edit();
        editor.remove(strKey);
        editor.commit();
    }

    /**
     * 获取一个键值
     */
    static public String getString(String strKey) {
        if (settings == null) {
            return null;
        }
        return settings.getString(strKey, null);
    }

    static public int getInt(String strKey) {
        if (settings == null) {
            return 0;
        }
        String strValue = settings.getString(strKey, null);
        if (null == strValue) {
            return 0;
        }
        // Throws NumberFormatException if the stored text is not a whole number.
        return Integer.valueOf(strValue);
    }

    static public void applyRuningTag(String name, Boolean running) {
        // running must be non-null because comparing it with true unboxes it; the flag is saved
        // under runing_ plus name.
        updateKey("runing_" + name, running == true ? "true" : "false");
    }

    static public Boolean getRuningTag(String name) {
        String runing = getString("runing_" + name);
        // A missing key gives null here, so an unset flag reads as false.
        if (null != runing && "true".equals(runing)) {
            return true;
        }
        return false;
    }
}
