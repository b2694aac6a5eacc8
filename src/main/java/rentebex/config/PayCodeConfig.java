/*
 * Loads a JSON asset that maps charge types to per-pay-code entries, and keeps a static product
 * map keyed by product key that a server call fills. The constructor must run before
 * getPayCodeData, because init creates that map and getPayCodeData does nothing while it is null.
 * getStringPayCode and getObjectPayCode both read _payJson[chargeType][String.valueOf(payCode)].
 * When the charge type or entry is missing or has the wrong shape, they report error 2001 through
 * KSDK.errorPay and return null.
 */
package rentebex.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.data.ObjectData;
import rentebex.data.ProductData;
import rentebex.handler.ApiHandler;
import rentebex.listeners.PostListener;
import rentebex.utils.KSDK;
import rentebex.utils.SDKUtils;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayCodeConfig {
	private JSONObject _payJson;
	private static Map<String, ProductData> _maps;
	
	private void init() throws IOException{
		InputStream is = Utils.getContext().getResources().getAssets().open("kengpay.config");
		int length = is.available();
		byte[] buffer = new byte[length];
		is.read(buffer);
		is.close();
		// Text that does not parse as JSON goes through Utils.decrypt and is parsed again; if that
		// also fails, _payJson stays null and both pay code lookups return null.
		String json = new String(buffer, "utf-8");
		try {
			_payJson = new JSONObject(json);
		}catch(JSONException en) {
			try {
				_payJson = new JSONObject(Utils.decrypt(json));
			}catch(Exception e) {
				ZLog.error("支付代码配置文件无效");
			}
		}
		// The map is created only after the asset was read, so an IOException above leaves it null
		// and getPayCodeData returns at once.
		_maps = new HashMap<String, ProductData>();		
	}
	
	public static void getPayCodeData() {
		if(_maps == null) return;
		ApiHandler.post("kengsdk/api/getAppProductList", new HashMap<>(), new PostListener() {
			
			@Override
			public void onSuccess(JSONObject results) {
				ZLog.log("计费点信息："+ results.toString());
				try {
					// Only code 0 is used; a repeated productKey keeps the last product, and a
					// malformed entry ends the loop with the earlier ones kept.
					if(results.getInt("code") == 0) {
					   JSONArray arr = results.getJSONArray("data");
					   for(int i=0; i<arr.length(); i++) {
						   JSONObject obj = arr.getJSONObject(i);
						   _maps.put(obj.getString("productKey"), new ProductData(obj));
					   }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				ZLog.error("计费点信息获取错误:" + error);
			}
		});
	}
	
	public PayCodeConfig() {
		try {
			this.init();
		} catch (IOException e) {
			ZLog.error("支付代码配置文件读取失败");
		}
	}
	
	/**
	 * Keys are the decimal form of payCode, e.g. 1002 looks up "1002". Returns null when the
	 * product is not fetched yet, or the pay code asset could not be read.
	 */
	public ProductData getProductData(int payCode) {
		String key = String.valueOf(payCode);
		ProductData product = null;
		if(_maps != null && _maps.containsKey(key))
			product = _maps.get(key);
		return product;
	}
	
	public String getStringPayCode(String chargeType, int payCode) {
		if(_payJson == null) return null;
		String code = null;
		try {
			if(_payJson.has(chargeType)) {
				JSONObject obj = _payJson.getJSONObject(chargeType);
				// A missing pay code throws JSONException and gets the same 2001 report;
				// chargeType "x" with payCode 1002 reads _payJson["x"]["1002"].
				code = obj.getString(String.valueOf(payCode));
			} else {
				KSDK.errorPay(2001, chargeType + "_" + payCode + "_支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置"+chargeType+"计费集");
			}
		} catch (JSONException e) {
			KSDK.errorPay(2001, chargeType + "_" + payCode + "_支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置"+chargeType+"计费集");
		}
		return code;
	}
	
	public ObjectData getObjectPayCode(String chargeType, int payCode){
		if(_payJson == null) return null;
		ObjectData object = null;
		try {
			if(_payJson.has(chargeType)) {
				JSONObject obj = _payJson.getJSONObject(chargeType);
				// Here the entry must be a JSON object; a plain string entry throws and is
				// reported as 2001.
				obj = obj.getJSONObject(String.valueOf(payCode));
				object = new ObjectData(obj);
			} else {
				KSDK.errorPay(2001, chargeType + "_" + payCode + "_支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置"+chargeType+"计费集");
			}
		} catch (JSONException e) {
			KSDK.errorPay(2001, chargeType + "_" + payCode + "_支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置"+chargeType+"计费集");
		}
		return object;
	}
	
	public ArrayList<String> getPayCodeArrayList(){
		return SDKUtils.mapToArrayList(_maps);
	}
}
