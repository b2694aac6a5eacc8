/*
 * Reads a JSON asset, decrypting it when it contains no "{", and builds name-to-class-name maps
 * from the "init" and "plugin" keys of each entry in its "Plugin" array. The maps belong to the
 * instance while the parsed array is static, so each construction reads the asset again. A failure
 * only prints a stack trace and leaves the maps empty, so name lookups then return null.
 */
package rentebex.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.Utils;

public class PluginConfig {
	private static JSONArray _array;
	private Map<String, String> mPluginFullClassName;
	private Map<String, String> mAppInitClassName;
		
	public PluginConfig(String filePath){
		if(mPluginFullClassName != null) return;
		mPluginFullClassName = new HashMap<String, String>();
		mAppInitClassName = new HashMap<String, String>();
		try {
			InputStream is = Utils.getContext().getResources().getAssets().open(filePath);
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "GB2312");
			if(json.indexOf("{") == -1) {
				json = Utils.decrypt(json);
			}
			JSONObject obj = new JSONObject(json);
			_array = obj.getJSONArray("Plugin");
			mAppInitClassName = getTypeList("init");
			mPluginFullClassName = getTypeList("plugin");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entries lacking typeName are skipped, one without "name" is skipped through the catch, and a
	 * repeated name keeps the last class.
	 */
	private static HashMap<String,String> getTypeList(String typeName){
		HashMap<String,String> map = new HashMap<String, String>();
		if(_array != null) {
			for(int i=0; i<_array.length(); i++) {
				JSONObject obj;
				try {
					obj = _array.getJSONObject(i);
					if(obj.has(typeName)){
						map.put(obj.getString("name"), obj.getString(typeName));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	
	/**
	 * Only "init" and "plugin" are routed; any other action gives null.
	 */
	public String getPluginFullClassName(String payform, String action) {
		switch(action){
		case "init":
			return getInitClassName(payform);
		case "plugin":
			return getPluginClassName(payform);
		}
		return null;
	}

	public  String  getInitClassName(String payform){
		if(mAppInitClassName == null) return null;
		return mAppInitClassName.get(payform);
	}
	
	public  String  getPluginClassName(String payform){
		if(mPluginFullClassName == null) return null;
		return mPluginFullClassName.get(payform);
	}
	
	public String[] getSDKPlatformNames() {
		if(mPluginFullClassName == null) return null;
		Set<String> keys = mPluginFullClassName.keySet();  
        Iterator<String> it = keys.iterator();
        String str = "";
        while(it.hasNext()){
        	str += it.next() + ",";
        }
        // An empty map turns into a one-element array holding an empty string, not an empty array.
        if(str.length() != 0)
        	str = str.substring(0, str.length() - 1);
        return str.split(",");
	}
	
	public  String[] getInitPayformName(){
		if(mAppInitClassName == null) return null;
		Set<String> keys = mAppInitClassName.keySet();  
        Iterator<String> it = keys.iterator();
        String str = "";
        while(it.hasNext()){
        	str += it.next() + ",";
        }
        if(str.length() != 0)
        	str = str.substring(0, str.length() - 1);
        return str.split(",");
	}
	
}
