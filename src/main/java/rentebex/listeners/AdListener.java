/*
 * BannerAd and InterstitialAd modules report load, error, show, close and click through these.
 */
package rentebex.listeners;

/**
 * 插屏、横幅广告回调
 */
public interface AdListener {
    /** 广告加载完成 */
    void onDataResuest();

    void onError(int code, String msg);

    void onShow();

    void onClose();

    void onClick();
}
