/*
 * Creates application-level init modules by reflection from fully qualified class names and keeps
 * them in a static map keyed by that name. It later passes activity callbacks to the ones that
 * implement ActivitysInit or AntiApplictionInit. initAppliction must run first, since it creates
 * the map every other method reads. initApplictionInit loads one class and registers it with
 * ActivityLifeCycleHandler when it is an ActivityLifeCycle, then stores it and calls onInit with
 * the common call listener.
 */
package rentebex.factorys;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.ActivitysInit;
import rentebex.modules.AntiApplictionInit;
import rentebex.modules.ApplicationInit;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class ApplicationInitFactory {

	/**
	 * Keyed by the class name passed to initApplictionInit; a repeated name replaces the earlier
	 * instance in the map.
	 */
	private static Map<String, ApplicationInit> _applicationinitmap;

	public static void initAppliction(){
		_applicationinitmap = new HashMap<String, ApplicationInit>();
	}

	private static void initApplicationInit(String sClassName,ApplicationInit init) {
		if(init != null){
			_applicationinitmap.put(sClassName, init);
			init.onInit(KengSDKEvents._getCommonCallListener());
		}
	}

	public static Map<String, ApplicationInit> getApplictionInitList(){
		return _applicationinitmap;
	}

	/**
	 * Iterates in HashMap order, so the order in which modules receive the activity is
	 * unspecified; the same holds for initAddictionApplictionInit.
	 */
	public static void initActivity(Activity activity){
		for (String sDesc : _applicationinitmap.keySet()) {
			ApplicationInit init = _applicationinitmap.get(sDesc);
			if(init instanceof ActivitysInit){
				((ActivitysInit)init).onActivitysInit(activity);
			}
		}
	}

	public static void initAddictionApplictionInit(Activity activity){
		ZLog.log("initAddictionApplictionInit");
		for (String sDesc : _applicationinitmap.keySet()) {
			ApplicationInit init = _applicationinitmap.get(sDesc);
			if(init instanceof AntiApplictionInit){
				((AntiApplictionInit)init).onAddictionApplictionInit(activity);
			}
		}
	}

	public static ApplicationInit getApplictionInitFormClass(String sClassName){
		if(_applicationinitmap.containsKey(sClassName)){
			return _applicationinitmap.get(sClassName);
		}
		return null;
	}

	/**
	 * A class that fails to load or construct yields null, which initApplicationInit ignores, so
	 * nothing is stored, initialised or registered for it.
	 */
	public static void initApplictionInitClass(String sDesc){
		if(sDesc == null){return;}
		if(sDesc != null){
			ZLog.log("开始初始化SDKapplication初始化："+sDesc);
			ApplicationInit init = newAppInitInstance(sDesc);
			if(init != null && init instanceof ActivityLifeCycle){
				ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) init);
			}
			initApplicationInit(sDesc, init);
		}
	}

	private static ApplicationInit newAppInitInstance(String sClassName){
		ApplicationInit app = null;
		Class c;
		try {
			c = Class.forName(sClassName);
			Constructor[] constructor = c.getConstructors();
			try {
				// Calls the first public constructor with no arguments; a constructor that needs
				// arguments fails with IllegalArgumentException, which is printed and leaves app
				// null.
				app = (ApplicationInit) constructor[0].newInstance();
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
			ZLog.log("SDKapplication初始化类不存在："+sClassName);
		}
		return app;
	}

	public static ArrayList<String> getInstanceArrayList(){
		return SDKUtils.mapToArrayList(_applicationinitmap);
	}
}
