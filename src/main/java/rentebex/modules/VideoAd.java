/*
 * Video ad module whose onInit takes a VideoAdListener with reward callbacks.
 */
package rentebex.modules;

import rentebex.listeners.VideoAdListener;

public abstract class VideoAd extends BaseAd {
    public abstract void onInit(VideoAdListener listener);
}
