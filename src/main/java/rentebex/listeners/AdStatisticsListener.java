/*
 * Reports each event before forwarding it, so events are counted even when both wrapped listeners
 * are null. Load and error go to both listeners and reward only to the video listener. Show, close
 * and click go only to the ad listener, since VideoAdListener has no such methods.
 */
package rentebex.listeners;

import rentebex.handler.StatisticsHandler;

/**
 * Wraps an ad or video listener: each callback is passed on and counted as ad statistics.
 */
public class AdStatisticsListener implements AdListener, VideoAdListener {
    private String _platformName;
    private String _adTypeName;
    private AdListener _adListener;
    private VideoAdListener _videoListener;

    /**
     * Either listener may be null, which lets one wrapper serve a plain ad or a video ad.
     */
    public AdStatisticsListener(String platformName, String adTypeName, AdListener adListener, VideoAdListener videoListener) {
        _platformName = platformName;
        _adTypeName = adTypeName;
        _adListener = adListener;
        _videoListener = videoListener;
    }

    /**
     * Each report carries the action together with the platform and ad type given at construction.
     */
    private void report(String action) {
        StatisticsHandler.reportAdAction(action, _platformName, _adTypeName);
    }

    @Override
    public void onDataResuest() {
        report("load");
        if (_adListener != null) _adListener.onDataResuest();
        if (_videoListener != null) _videoListener.onDataResuest();
    }

    @Override
    public void onError(int code, String msg) {
        report("error");
        if (_adListener != null) _adListener.onError(code, msg);
        if (_videoListener != null) _videoListener.onError(code, msg);
    }

    @Override
    public void onReward() {
        report("reward");
        if (_videoListener != null) _videoListener.onReward();
    }

    @Override
    public void onShow() {
        report("show");
        if (_adListener != null) _adListener.onShow();
    }

    @Override
    public void onClose() {
        report("close");
        if (_adListener != null) _adListener.onClose();
    }

    @Override
    public void onClick() {
        report("click");
        if (_adListener != null) _adListener.onClick();
    }
}
