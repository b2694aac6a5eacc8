package rentebex.modules;

import android.app.Activity;

import rentebex.listeners.CommonCallListener;

/**
 * Splash ad: listener.onSuccess() after it was shown, onError when none could be shown.
 */
public abstract class StartAd extends ZAd {
    public abstract void onShow(Activity activity, CommonCallListener listener);
}
