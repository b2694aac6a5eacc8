/*
 * Load, show and loaded-check shared by banner, interstitial and video ads.
 */
package rentebex.modules;

public abstract class BaseAd extends ZAd {
    public abstract void onLoad();

    public abstract void onShow();

    public abstract Boolean isLoaded();
}
