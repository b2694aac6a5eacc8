package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * Its public String-parameter methods are called by name through PluginHandler.
 */
public abstract class Plugin {
    public abstract void onInit(CommonCallListener listener);
}
