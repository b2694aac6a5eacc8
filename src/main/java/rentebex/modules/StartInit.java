package rentebex.modules;

import rentebex.listeners.CommonCloseListener;

/**
 * A plugin's own splash; listener.onClose() must follow when it is done.
 */
public abstract class StartInit extends ApplicationInit {
    public abstract void onStartShow(CommonCloseListener listener);
}
