/*
 * Banner module: onInit takes an AdListener, plus BaseAd's load and show.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

public abstract class BannerAd extends BaseAd {
    public abstract void onInit(AdListener listener);

    /** 隐藏并销毁横幅 */
    public abstract void onClose();
}
