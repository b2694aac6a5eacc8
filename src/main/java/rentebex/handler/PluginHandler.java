/*
 * Loads a plugin configuration, runs the application-init classes it names, and then dispatches
 * calls by method name to plugin objects held by PluginFactory. initAppliction must run first: it
 * sets up the factory and builds the single instance that getInstance returns, which stays null
 * until then. init then has the factory create plugins for the configured platform names, and the
 * static inited flag lets that happen once per process. call, callArgs and callStringArgs look up
 * a public method whose parameters are all String. They try each plugin in the order the map
 * yields them and stop at the first one where lookup and invocation succeed.
 */
package rentebex.handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import rentebex.config.PluginConfig;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PluginFactory;
import rentebex.modules.ApplicationInit;
import rentebex.modules.Plugin;
import rentebex.modules.StartInit;
import rentebex.utils.ZLog;

public class PluginHandler {
    /**
     * Static, so the once-only guard in init holds for the whole process, not for each instance.
     */
    public static Boolean inited=false;
    private static PluginHandler mPluginHandler;
    public static PluginHandler getInstance(){
        return mPluginHandler;
    }
    /**
     * Calling this again re-runs PluginFactory.init but keeps the existing instance, so the
     * constructor's init classes run only the first time.
     */
    public static void initAppliction(){
        PluginFactory.init();
        if (mPluginHandler==null){
            mPluginHandler = new PluginHandler();
        }
    }

    //平台配置表
    public PluginConfig config;

    public PluginHandler(){
        config = new PluginConfig("kengpluginv2.config");
        // Init classes are started as soon as the config is read, before init creates any plugin.
        onInitAllPlugin();
    }

    private void onInitAllPlugin(){
        String[] names = config.getInitPayformName();
        if (names==null){
            ZLog.warring("读取拓展映射配置表失败，配置表为空");
            return;
        }
        // A name with no init class mapped is skipped, so one missing entry does not stop the
        // others.
        for (String name : names) {
            String claName = config.getInitClassName(name);
            if (claName == null) {
                continue;
            }
            ApplicationInitFactory.initApplictionInitClass(claName);
        }
    }

    public void init(){
        if (inited){
            ZLog.warring("插件已初始化");
            return;
        }
        // The flag is set before plugins are created, so a second call only logs the warning, even
        // if the first one is still running or failed.
        inited=true;
        String[] names = config.getSDKPlatformNames();
        PluginFactory.initPlugin(names);
    }

    /**
     * Returns true for the first plugin on which the method both resolves and runs without
     * throwing, and false if the map is empty or every plugin failed. The number of args picks the
     * signature: two args look up method(String, String).
     */
    public Boolean callArgs(String method,String[] args){
        boolean result = false;
        Map<String,Plugin>pubdata = PluginFactory.getPlugins();
        for (Map.Entry<String, Plugin> entry : pubdata.entrySet()) {
            try {
                Plugin plugin = entry.getValue();
                // getMethod finds only public methods, including inherited ones, so a private or
                // differently typed method counts as missing and the next plugin is tried.
                if (args.length==0){
                    Method md = plugin.getClass().getMethod(method);
                    md.invoke(plugin);

                } else if (args.length==1){
                    Method md = plugin.getClass().getMethod(method,String.class);
                    md.invoke(plugin,args[0]);
                } else if (args.length==2){
                    Method md = plugin.getClass().getMethod(method,String.class,String.class);
                    md.invoke(plugin,args[0],args[1]);
                } else if (args.length==3){
                    Method md = plugin.getClass().getMethod(method,String.class,String.class,String.class);
                    md.invoke(plugin,args[0],args[1],args[2]);
                } else if (args.length==4){
                    Method md = plugin.getClass().getMethod(method,String.class,String.class,String.class,String.class);
                    md.invoke(plugin,args[0],args[1],args[2],args[3]);
                } else if (args.length==5){
                    Method md = plugin.getClass().getMethod(method,String.class,String.class,String.class,String.class,String.class);
                    md.invoke(plugin,args[0],args[1],args[2],args[3],args[4]);
                } else if (args.length==6){
                    Method md = plugin.getClass().getMethod(method,String.class,String.class,String.class,String.class,String.class,String.class);
                    md.invoke(plugin,args[0],args[1],args[2],args[3],args[4],args[5]);
                }
                // Reached only when no exception was thrown, so the first success ends the search.
                result=true;
                break;
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException |
                     IllegalArgumentException | InvocationTargetException e1) {
                // An exception thrown inside the plugin's method arrives as
                // InvocationTargetException and also moves on to the next plugin, so the call may
                // run partly on one plugin and then again on another.
                result=false;
            }
        }
        return result;
    }

    /**
     * Varargs front end: call("x") passes an empty array and so looks up the no-argument x().
     */
    public Boolean call(String method,String... args){
        return callArgs(method,args);
    }

    /**
     * 调用字符串类型返回值的方法
     */
    public String callStringArgs(String methodName,JSONArray args){
        // Stays null when no plugin provides the method, and callers get that null back unchanged.
        String result = null;
        Map<String,Plugin>pubdata = PluginFactory.getPlugins();
        for (Map.Entry<String, Plugin> entry : pubdata.entrySet()) {
            try {
                // Each element is read with getString, so a JSONException for an element is
                // handled like a missing method and the next plugin is tried.
                if(args.length()==0){
                    Method method = entry.getValue().getClass().getMethod(methodName);
                    result = (String)method.invoke(entry.getValue());
                }else if(args.length()==1){
                    Method method = entry.getValue().getClass().getMethod(methodName,String.class);
                    result = (String)method.invoke(entry.getValue(),args.getString(0));
                }else if(args.length()==2){
                    Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class);
                    result = (String)method.invoke(entry.getValue(),args.getString(0),args.getString(1));
                }else if(args.length()==3){
                    Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class);
                    result = (String)method.invoke(entry.getValue(),args.getString(0),args.getString(1),args.getString(2));
                }else if(args.length()==4){
                    Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class,String.class);
                    result = (String)method.invoke(entry.getValue(),args.getString(0),args.getString(1),args.getString(2),args.getString(3));
                }else if(args.length()==5){
                    Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class,String.class,String.class);
                    result = (String)method.invoke(entry.getValue(),args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4));
                }else if(args.length()==6){
                    Method method = entry.getValue().getClass().getMethod(methodName,String.class,String.class,String.class,String.class,String.class,String.class);
                    result = (String)method.invoke(entry.getValue(),args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getString(4),args.getString(5));
                }
                // Breaks after the first plugin whose method resolved and ran, even if that method
                // returned null.
                break;
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException |
                     IllegalArgumentException | InvocationTargetException | JSONException e) {

            }
        }
        return result;
    }

    /**
     * 尝试获取Start插件，如果有
     */
    public StartInit getStartPlugin(){
        // Returns the first registered init object that implements StartInit, or null if none
        // does.
        Map<String, ApplicationInit> datas = ApplicationInitFactory.getApplictionInitList();
        for (Map.Entry<String, ApplicationInit> entry : datas.entrySet()) {

            ApplicationInit applicationInit = entry.getValue();
            if(applicationInit instanceof StartInit){
                return (StartInit)applicationInit;
            }
        }
        return null;
    }

}
