/*
 * Reads the ad JSON asset, decrypting it when it contains no "{", and indexes its "Ad" array by
 * platform name. It builds one map per ad type, plus the review channel lists and the tag set. The
 * array and the list of all platform names are static. Class lookups return null for an unknown
 * platform or when loading failed.
 */
package rentebex.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.Utils;

public class PublicizesConfig {
	private static JSONArray _array ;
	
	private JSONObject _data;
	private Map<String, String> _startClasses;
	private Map<String, String> _initClasses;
	private Map<String, String> _adClasses;
	private Map<String, String> _bannerClasses;
	private Map<String, String> _videoClasses;
	private Map<String, String> _channelClasses;  //包含渠道号的列表，在这些渠道号中会启动广告平台的显示
	/**
	 * Built from the "name" key itself, so every named entry maps to its own name, for example a
	 * to "a".
	 */
	private Map<String, String> _adtageClasses;  //如果返回不为空，则不屏蔽广告
	
	public static String[] adPlatfromNames;
	
	public PublicizesConfig(String filePath){
		if(_data != null) return;
		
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
			//初始化 配置文件
			_data = new JSONObject(json);
			String adTmp = "";
			_array = _data.getJSONArray("Ad");
			for(int i=0;i<_array.length();i++) {
				JSONObject obj =  _array.getJSONObject(i);
				// An entry without "name" throws here and jumps to the catch before any map is
				// built, which leaves every map null.
				adTmp += obj.getString("name")+",";
			}
			// split drops the trailing empty string, so "a,b," gives a and b; an empty array gives
			// one empty string.
			adPlatfromNames = adTmp.split(",");

			_startClasses = getTypeList("start");
			_initClasses  = getTypeList("init");
			_adClasses  = getTypeList("ad");
			_bannerClasses  = getTypeList("banner");
			_videoClasses  = getTypeList("video");
			_channelClasses  = getTypeList("ignoreAdReview");
			_adtageClasses = getTypeList("name");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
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
	 * 根据类别类型获取到类
	 * @param sdkName 广告平台名称
	 * @param adType 广告类型	
	 */
	public String getZAdClassName(String sdkName, String adType) {
		switch (adType) {
		case "ad":
			return getAdClassName(sdkName);
		case "banner":
			return getBannerClassName(sdkName);
		case "video":
			return getVideoClassName(sdkName);
		case "init":
			return getInitClassName(sdkName);
		case "start":
			return getStartClassName(sdkName);
		// This case returns the init class name, not the channel list.
		case "ignoreAdReview":
			return getInitClassName(sdkName);
		}
		return null;
	}
	/**
	 * 获取开屏广告类 根据名称
	 * @param sdkName
	 * @return
	 */
	public String getStartClassName(String sdkName) {
		if(_startClasses == null) return null;
		return _startClasses.get(sdkName);
	}
	
	public String getAdClassName(String sdkName) {
		if(_adClasses == null) return null;
		return _adClasses.get(sdkName);
	}
	
	public String getInitClassName(String sdkName) {
		if(_initClasses == null) return null;
		return _initClasses.get(sdkName);
	}
	
	public String getBannerClassName(String sdkName) {
		if(_bannerClasses == null) return null;
		return _bannerClasses.get(sdkName);
	}
	
	public String getVideoClassName(String sdkName) {
		if(_videoClasses == null) return null;
		return _videoClasses.get(sdkName);
	}
	
	public Boolean isIgnoreAdReviewPlatfrom(String sdkName){
		if(_channelClasses == null) return false;
		
		String channel = Utils.getChannel();
		String values = _channelClasses.get(sdkName);
		
		// Gives false when the device channel is unknown or the platform has no ignoreAdReview
		// entry.
		if(channel == null || values == null) return false;
		
		// "*" enables every channel. Otherwise the channel must be one of the listed ones: value
		// "101,102" matches channel "101" but not "10".
		if("*".equals(values)) return true;
		
		if(Arrays.asList(values.split(",")).contains(channel)) return true;
		
		return false;
	}
	
	/** 
	 * 判断广告平台是否在标记为有效广告列表中 
	 */
	public Boolean isIncludeADTag(String adPanmKey){
		// True for any platform that has a "name" entry, since the tag map uses the name as both
		// key and value.
		if(_adtageClasses != null && _adtageClasses.get(adPanmKey) != null){
			return true;
		}
		return false;
	}
	
}
