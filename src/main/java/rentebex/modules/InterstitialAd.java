/*
 * Interstitial ad module initialized with an AdListener for its callbacks.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

public abstract class InterstitialAd extends BaseAd {
    public abstract void onInit(AdListener listener);
}
