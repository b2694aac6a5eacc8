/*
 * Creates plugin modules by reflection from names resolved through PluginHandler's config, stores
 * them by class name and gives each the common call listener through onInit. init must run first
 * to create the map. Unlike payment setup, initPlugin has no once-only guard. Calling it again
 * builds fresh instances, which replace the map entries and are registered for lifecycle callbacks
 * again. callExit lets extension plugins claim an exit request.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PluginHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.ExtendPlugin;
import rentebex.modules.Plugin;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PluginFactory {

	private static Map<String, Plugin> _pluginmap;

	public static void init(){
		_pluginmap = new HashMap<String, Plugin>();
	}

	private static void initPlugin(String sClassName,Plugin plugin){
		if(plugin != null){
			_pluginmap.put(sClassName, plugin);
			plugin.onInit(KengSDKEvents._getCommonCallListener());
		}
	}
	/**根据类名获取插件*/
	public static Plugin getPluginFormClass(String sClassName){
		if(_pluginmap.containsKey(sClassName)){
			return _pluginmap.get(sClassName);
		}
		return null;
	}

	public static void initPlugin(String[] pluginsName){
		ZLog.log("开始初始插件");
		if(pluginsName == null){return;}
		for (int i = 0; i < pluginsName.length; i++) {
			String pluginName = pluginsName[i];
			String sClassName = PluginHandler.getInstance().config.getPluginClassName(pluginName);
			// Logs every name, including those whose class name resolves to null and are then
			// skipped.
			ZLog.log("初始化:"+pluginName+":"+sClassName);
			if(sClassName != null){
				Plugin plugin = newPluginInstance(sClassName);
				if(plugin != null && plugin instanceof ActivityLifeCycle){
					ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) plugin);
				}
				initPlugin(sClassName, plugin);
			}
		}
	}

	public static Plugin newPluginInstance(String sClassName){
		Plugin plugin = null;
		Class c;
		try {
			c = Class.forName(sClassName);
			Constructor[] constructor = c.getConstructors();
			try {
				plugin = (Plugin) constructor[0].newInstance();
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
			ZLog.log("拓展插件类不存在："+sClassName);
		}
		return plugin;
	}

	public static ArrayList<String> getInstanceArrayList(){
		return SDKUtils.mapToArrayList(_pluginmap);
	}

	public static Map<String, Plugin> getPlugins () {
		return _pluginmap;
	}

	/**
	 * Returns true as soon as one ExtendPlugin's onExit returns true, and later plugins are not
	 * asked; because the map is a HashMap, which plugins are asked before that stop is
	 * unspecified. With no ExtendPlugin, or none returning true, it returns false.
	 */
	public static Boolean callExit () {
		Boolean bCallExit = false;
		for (String sClassName : _pluginmap.keySet()) {
			Plugin plugin = _pluginmap.get(sClassName);
			if (plugin instanceof ExtendPlugin) {
				if (((ExtendPlugin) plugin).onExit()) {
					bCallExit = true;
					break;
				}
			}
		}
		return bCallExit;
	}
}
