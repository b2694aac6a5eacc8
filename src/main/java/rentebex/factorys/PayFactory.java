/*
 * Builds payment modules by reflection from pay names, which PayHandler's config maps to class
 * names, keeps them by class name and remembers the first one created as the default. init must
 * run before initPay to create the map and the extension list. initPay runs its loop only once,
 * because of the inited flag. Each created module is registered for activity lifecycle callbacks
 * when it implements ActivityLifeCycle, then stored and given the pay listener through onInit.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PayHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.BasePay;
import rentebex.modules.ExtendPay;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PayFactory {
	/**
	 * Set by the first initPay call with a non-null array and never cleared here, so calling
	 * init() again does not allow a second pass of initPay.
	 */
	public static Boolean inited = false;// 防止多次初始化

	private static Map<String, BasePay> _paymap;
	private static BasePay _defaultBasePay;// 默认初始化的支付
	private static ArrayList<ExtendPay> _extendPayList;// 拓展支付列表

	public static void init(){//必须调用
		_paymap = new HashMap<String, BasePay>();
		_extendPayList = new ArrayList<ExtendPay>();
	}

	private static void initBasePay(String sClassName,BasePay pay){
		if(pay != null){
			_paymap.put(sClassName, pay);
			pay.onInit(KengSDKEvents._getPayListener());
			// Only the first stored module becomes the default; for names {a, b} where a's class
			// fails to load, b becomes the default. init() does not reset it.
			if(_defaultBasePay == null){
				_defaultBasePay = pay;
			}
			// An ExtendPay is kept both in the map and in this list, so it is reachable by class
			// name and by iteration.
			if(pay instanceof ExtendPay){
				_extendPayList.add((ExtendPay) pay);
			}
		}
	}

	/**取默认的支付*/
	public static BasePay getDefaultPay(){
		return _defaultBasePay;
	}

	/**获取拓展支付类列表*/
	public static ArrayList<ExtendPay> getExtendPayList(){
		return _extendPayList;
	}

	/**根据类名从列表获取支付类*/
	public static BasePay getPayFormClass(String sClassName){
		if(_paymap.containsKey(sClassName)){
			return _paymap.get(sClassName);
		}
		return null;
	}

	/**初始化支付列表*/
	public static void initPay(String[] payNames){
		if(payNames == null){return;}
		if(inited == false){
			inited = true;
			for (int i = 0; i < payNames.length; i++) {
				String payName = payNames[i];
				// Names without a configured class name are skipped, with no log entry.
				String sClassName = PayHandler.getInstance().config.getPayClassName(payName);
				if(sClassName != null){
					ZLog.log("开始初始化支付："+sClassName);
					BasePay pay = newPayInstance(sClassName);
					if(pay != null && pay instanceof ActivityLifeCycle){
						ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) pay);
					}
					initBasePay(sClassName, pay);
				}
			}
		}

	}

	public static BasePay newPayInstance(String sClassName){
		BasePay pay = null;
		Class c;
		try {
			c = Class.forName(sClassName);
			Constructor[] constructor = c.getConstructors();
			try {
				pay = (BasePay) constructor[0].newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			ZLog.log("支付类不存在："+sClassName);
		}
		return pay;
	}

	public static ArrayList<String> getInstanceArrayList(){
		return SDKUtils.mapToArrayList(_paymap);
	}
}
