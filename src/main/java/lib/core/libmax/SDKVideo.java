/*
 * Wraps an AppLovin MAX rewarded video unit behind the VideoAd module interface and reports its
 * life cycle to analytics. onInit stores the listener and starts the SDK, and only the SDK's
 * completion callback creates the ad object. Until then onLoad, onShow and isLoaded do nothing or
 * return false. The class is the ad's own listener: a load success resets the retry counter and
 * notifies the VideoAdListener, while a load failure reloads after a growing delay. Closing an ad
 * or a failed display reloads at once, and a reward is passed on and logged both to SDKPlugin
 * events and to Firebase.
 */
package lib.core.libmax;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import lib.core.libsofish.SDKPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.listeners.VideoAdListener;
import rentebex.modules.VideoAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class SDKVideo extends VideoAd implements MaxRewardedAdListener {

   /**
    * Counts consecutive load failures to size the retry delay; reset to zero on each successful
    * load.
    */
   private int retryAttempt;
   private VideoAdListener _listener;
    private MaxRewardedAd rewardedAd;



    @Override
    public void onLoad() {
      // Before the SDK callback has created rewardedAd, this skips loading but still tracks the
      // request event.
      if(rewardedAd!=null)rewardedAd.loadAd();
        trackAdEvent("advertisement_request");
    }

    public void trackAdEvent(String eventName){
          trackAdEventHasUnitAd(eventName,null);
    }

    /**
     * ad_id always comes from the MAX_VIDEO_UNIT_ID metadata, and id is only stored under
     * ad_id_date. With org.json a null id removes that key, so trackAdEvent sends the event
     * without it. A JSONException is printed, and the event is still sent with the fields put so
     * far.
     */
    public void trackAdEventHasUnitAd(String eventName,String id){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_id", Utils.getMetaDataKey("MAX_VIDEO_UNIT_ID"));
            jsonObject.put("ad_type", "激励");
            jsonObject.put("ad_positon", SDKPlugin.ad_positon);
            jsonObject.put("ad_id_date", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKPlugin.trackEventByJSONObject(eventName, jsonObject);
    }

    @Override
    public void onShow() {
        if(rewardedAd!=null)rewardedAd.showAd();
    }

    @Override
    public Boolean isLoaded() {
       if(rewardedAd==null)return false;
        return rewardedAd.isReady();
    }

    @Override
    public void onInit(VideoAdListener listener) {
      // _listener must be set here before any ad callback, since the callbacks use it without a
      // null check; they can only fire after createRewardedAd runs inside the initialization
      // callback below.
      _listener=listener;
      AppLovinSdk.getInstance(Utils.getContext()).setMediationProvider("max");
        AppLovinSdk.initializeSdk(Utils.getContext(), new AppLovinSdk.SdkInitializationListener() {
          @Override
          public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
            // AppLovin SDK is initialized, start loading ads
            ZLog.log("MaxAd onSdkInitialized isTestModeEnabled=",configuration.isTestModeEnabled()?"true":"false");
           // Privacy flags are set before the ad is created and loaded.
           AppLovinPrivacySettings.setHasUserConsent( true,Utils.getContext() );
           AppLovinPrivacySettings.setIsAgeRestrictedUser( false,Utils.getContext() );
          // Do-not-sell flag off
           AppLovinPrivacySettings.setDoNotSell( false,Utils.getContext() );
            createRewardedAd();
              JSONObject jsonObject = new JSONObject();
              try {
                  // Seconds since the epoch.
                  jsonObject.put("device_activate_time", System.currentTimeMillis()/1000);
              } catch (JSONException e) {
                  e.printStackTrace();
              }
              SDKPlugin.trackEventByJSONObject("max_init_success", jsonObject);
          }
        });

  }

    void createRewardedAd(){
      ZLog.log("MaxAd","Use Video unit id:"+ Utils.getMetaDataKey("MAX_VIDEO_UNIT_ID"));
        // Utils.getContext() must be an Activity, or the cast throws; the unit id is read from app
        // metadata.
        rewardedAd = MaxRewardedAd.getInstance( Utils.getMetaDataKey("MAX_VIDEO_UNIT_ID"), (Activity)Utils.getContext() );
        // The listener is registered before loadAd, so the first load's result reaches onAdLoaded
        // or onAdLoadFailed.
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
        trackAdEvent("advertisement_request");
    }

 @Override
 public void onAdLoaded(final MaxAd ad)
 {
     ZLog.log("MaxAd", "onAdLoaded");
     retryAttempt = 0;
     _listener.onDataResuest();
 }

 @Override
 public void onAdDisplayed(final MaxAd ad) { ZLog.log("MaxAd", "onAdDisplayed");
     trackAdEventHasUnitAd("advertisement_show",ad.getAdUnitId());
 }
 @Override
 public void onAdHidden(final MaxAd ad)
 {

     ZLog.log("MaxAd", "onAdHidden");
     // Starts loading the next ad as soon as this one closes, so isLoaded can become true again.
     rewardedAd.loadAd();
     trackAdEventHasUnitAd("advertisement_request",ad.getAdUnitId());
 }

 @Override
 public void onAdClicked(final MaxAd ad) {
     ZLog.log("MaxAd", "onAdClicked");
     SDKPlugin.trackAppsFlyerEventStatic("advertisement_click_download");

 }

 @Override
 public void onAdLoadFailed(final String adUnitId, final MaxError error)
 {
     ZLog.log("MaxAd", "onAdLoadFailed:"+adUnitId,error.getMessage()+":"+error.getCode());
     // Rewarded ad failed to load
     // Retry with exponentially higher delays, up to a maximum delay of 64 seconds.

     this.retryAttempt++;
     // The delay is 2 to the power of min(6, retryAttempt) seconds: the first failure waits 2 s,
     // the second 4 s, the third 8 s, and the sixth and later 64 s.
     final long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow( 2, Math.min( 6, this.retryAttempt ) ) );

     // new Handler() binds to the calling thread's Looper, so this callback must run on a thread
     // that has one.
     new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
           rewardedAd.loadAd();
             trackAdEvent("advertisement_request");
         }
     }, delayMillis);
     JSONObject jsonObject = new JSONObject();
     try {
         jsonObject.put("errcode", error.getCode());
         jsonObject.put("errmsg", error.getMessage());
     } catch (JSONException e) {
         e.printStackTrace();
     }
     SDKPlugin.trackEventByJSONObject("advertisement_loadfail", jsonObject);

 }

 @Override
 public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
 {
     ZLog.log("MaxAd", "onAdDisplayFailed:"+error.getCode()+","+error.getMessage());
     // Reloads so that a later show can succeed. It then passes the MAX error code and message to
     // the listener and shows a long toast to the user.
     rewardedAd.loadAd();
     _listener.onError(error.getCode(),error.getMessage());

     Utils.showLongToast("广告正在加载中，请稍后再试");
 }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {


    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {


    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward)
 {
     ZLog.log("MaxAd", "onUserRewarded");
     _listener.onReward();
     trackAdEventHasUnitAd("advertisement_complete",ad.getAdUnitId());

     // The revenue MAX reports for this ad is sent to Firebase as an ad_impression event with a
     // fixed USD currency.
     double revenue = ad.getRevenue();  //获取广告收益
     FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getContext());
     Bundle bundle = new Bundle();
     bundle.putString("ad_platform", "appLovin"); //广告平台
     bundle.putString("ad_source", ad.getNetworkName()); //广告源
     bundle.putString("ad_format", ad.getFormat().getLabel());  //广告类型
     bundle.putString("ad_unit_name", ad.getAdUnitId()); //id
     bundle.putDouble("value", revenue); //收益
     bundle.putString("currency", "USD"); //货币
     firebaseAnalytics.logEvent("ad_impression", bundle);
 }


}
