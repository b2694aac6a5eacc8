// Stand-in for AppLovin MAX's MaxRewardedAd (11.x shape): one per ad unit; loadAd makes an ad ready (onAdLoaded),
// showAd plays it through (displayed, video started/completed, rewarded, hidden). Callbacks run on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * This load always succeeds after one main-thread post and never calls onAdLoadFailed, whereas
     * MAX fetches an ad over the network and can fail.
     */
    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = newAd();
                Log.i("MaxRewardedAd", "loaded " + adUnitId);
                if (listener != null) {
                    listener.onAdLoaded(loaded);
                }
            }
        });
    }

    public void showAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                final MaxAd ad = loaded;
                loaded = null;
                if (listener == null) {
                    return;
                }
                if (ad == null) {
                    listener.onAdDisplayFailed(newAd(), new MaxError() {
                        public int getCode() {
                            return -24;
                        }

                        public String getMessage() {
                            return "Ad not ready";
                        }
                    });
                    return;
                }
                Log.i("MaxRewardedAd", "showing " + adUnitId);
                // In this stub, all five callbacks fire back to back in one main-thread task with
                // no user watching, whereas MAX sends them as the real ad is shown, watched and
                // closed.
                listener.onAdDisplayed(ad);
                listener.onRewardedVideoStarted(ad);
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad, new MaxReward() {
                });
                listener.onAdHidden(ad);
            }
        });
    }

    private MaxAd newAd() {
        return new MaxAd() {
            public String getAdUnitId() {
                return adUnitId;
            }

            public String getNetworkName() {
                return "AppLovin";
            }

            public double getRevenue() {
                // This revenue is fixed at zero, whereas MAX reports the revenue estimated for the
                // impression.
                return 0;
            }

            public MaxAdFormat getFormat() {
                return MaxAdFormat.REWARDED;
            }
        };
    }
}
