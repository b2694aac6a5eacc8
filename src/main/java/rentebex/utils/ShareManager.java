/*
 * Keeps string key-value pairs in the app's private SharedPreferences file named after the
 * package, through static methods that share one settings handle. init must run first; until then
 * writes are logged and dropped, and reads return null or 0. Ints and running flags are stored as
 * strings and parsed back on read.
 */
package rentebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareManager {
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;

    public static void init(Context activity){
        // Uses the same file name as SharedObject, so both classes read and write the same keys.
        settings = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }
    /**
     * 更新一个键值
     */
    static public void updateKey(String strKey, String strValue) {

        if (settings==null){
            ZLog.log("异常保存："+strKey+"("+strValue+")");
            return;
        }
        // When the stored debug key holds the string true, each write is logged before it is
        // saved.
        if (null != getString("debug") && true == getString("debug").equals("true")) {
            ZLog.log("ShareData " + strKey + "=" + strValue);
        }
        editor = settings.edit();
        editor.putString(strKey, strValue);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }
    static public void updateKey(String strKey, int nValue) {
        updateKey(strKey, String.valueOf(nValue));
    }
    /**
     * 获取一个键值
     */
    static public String getString(String strKey) {
        if (settings==null){
            return null;
        }
        return settings.getString(strKey, null);
    }
    static public int getInt(String strKey) {
        if (settings==null){
            return 0;
        }
        String strValue = settings.getString(strKey, null);
        if (null == strValue) {
            return 0;
        }
        return Integer.valueOf(strValue);
    }
    static public void applyRuningTag(String name,Boolean running){
        updateKey("runing_" + name, running ==true?"true":"false");
    }
    static public Boolean getRuningTag(String name){
        String runing = getString("runing_" + name);
        if (null != runing&& "true".equals(runing)) {
            return true;
        }
        return false;
    }
}
