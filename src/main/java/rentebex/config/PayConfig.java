/*
 * Reads a JSON asset, decrypting it when it holds no "{", and turns the "init" and "pay" keys of
 * each entry in its "Pay" array into name-to-class-name maps. The pay map and the parsed array are
 * static and shared. The first constructor loads them, and later constructors only rebuild their
 * own init map from the shared array. Lookups give null for an unknown name or for an action other
 * than "init" or "pay".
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
import rentebex.utils.ZLog;

public class PayConfig {
	private static Map<String, String> mPayFullClassName;
	private Map<String, String> mAppInitClassName;
	private static JSONArray _array;
	
	public PayConfig(String filePath){
		// mPayFullClassName is static, so only the first instance loads. Later instances take
		// their instance init map from the array it loaded.
		if(mPayFullClassName != null) {
			mAppInitClassName = getTypeList("init");
			return;
		}
		// The map is set before the read, so a failed load still leaves it empty but non-null, and
		// no later instance tries to load again.
		mPayFullClassName = new HashMap<String, String>();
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
			// A missing "Pay" array throws and is caught below, which leaves both maps empty.
			_array = obj.getJSONArray("Pay");
			
			mAppInitClassName = getTypeList("init");
			mPayFullClassName = getTypeList("pay");
			ZLog.log("支付配置读取成功：\n", json);
		} catch (IOException e) {
			ZLog.error("支付SDK配置读取失败");
			e.printStackTrace();
		} catch (Exception e) {
			ZLog.error("支付SDK配置读取失败");
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param typeName  加载什么二级菜单下的字段
	 * @return
	 */
	private static HashMap<String,String> getTypeList(String typeName){
		
		// Entries without typeName are skipped, an entry without "name" is skipped through the
		// catch, and a repeated name keeps the last class; {"name":"a","pay":"x.Y"} maps a to x.Y
		// for "pay" and adds nothing for "init".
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
	
	public String getPayFullClassName(String payform, String action) {
		switch(action){
		case "init":
			return getInitClassName(payform);
		case "pay":
			return getPayClassName(payform);
		}
		return null;
	}

	public  String  getInitClassName(String payform){
		if(mAppInitClassName == null) return null;
		return mAppInitClassName.get(payform);
	}
	
	public  static String  getPayClassName(String payform){
		if(mPayFullClassName == null) return null;
		return mPayFullClassName.get(payform);
	}
	/**
	 * 返回所有平台名称（真实名称）
	 * @return
	 */
	public String[] getSDKPlatformNames() {
		if(mPayFullClassName == null) return null;
		Set<String> keys = mPayFullClassName.keySet();  
        Iterator<String> it = keys.iterator();
        String str = "";
        while(it.hasNext()){
        	str += it.next() + ",";
        }
        // Keys are joined with commas and split again, so an empty map gives a one-element array
        // holding an empty string.
        if(str.length() != 0)
        	str = str.substring(0, str.length() - 1);
        return str.split(",");
	}
	/**
	 * 用于返回初始化方法支付方名称
	 * @return
	 */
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
