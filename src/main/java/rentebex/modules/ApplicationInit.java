package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * Set up when the Application starts.
 */
public abstract class ApplicationInit {
    public void onInit(CommonCallListener listener) {
        listener.onSuccess();
    }
}
