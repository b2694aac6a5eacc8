/*
 * Shows a splash ad in four steps: find the point of type start, choose a platform from its plan
 * weights, map that platform to a StartAd class, and create it through PublicizesFactory. A
 * failure at any step ends in listener.onError with code 1 or 2, and no ad is shown.
 */
package rentebex.handler;

import android.app.Activity;

import rentebex.config.PointConfig;
import rentebex.factorys.PublicizesFactory;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.StartAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 开屏广告：按开屏广告位的方案权重选平台，没有可展示的广告时回调 onError，由调用方继续流程
 */
public class StartAdHandler {
    private static StartAdHandler mStartAdHandler;

    public static StartAdHandler getInstance() {
        if (mStartAdHandler == null) {
            mStartAdHandler = new StartAdHandler();
        }
        return mStartAdHandler;
    }

    public void requestOtherStartAd(CommonCallListener listener) {
        PublicizesHandler ads = PublicizesHandler.getInstance();
        PointConfig point = null;
        if (ads != null) {
            for (PointConfig p : ads.plans.points.values()) {
                // Points sit in a HashMap, so with several start points the one taken is not
                // fixed.
                if ("start".equals(p.getType())) {
                    point = p;
                    break;
                }
            }
        }
        if (point == null) {
            listener.onError(1, "未配置开屏广告位");
            return;
        }
        String platform = point.plan.getWeightAdPlatformKey("start");
        String className = platform == null ? null : ads.config.getStartClassName(platform);
        StartAd startAd = className == null ? null : PublicizesFactory.newStartAdInstance(className);
        if (startAd == null) {
            listener.onError(2, "开屏广告方案[" + point.planKey + "]无可用平台");
            return;
        }
        ZLog.log("展示开屏广告：" + platform, className);
        // Utils.getContext() must hold an Activity here, or the cast throws.
        startAd.onShow((Activity) Utils.getContext(), listener);
    }
}
