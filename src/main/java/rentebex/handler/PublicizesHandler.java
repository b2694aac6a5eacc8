/*
 * Manages ad display: loads the ad configuration, starts each ad platform's init classes, and on a
 * show request picks a platform for an ad position and calls onShow on the matching ad object.
 * initAppliction must run before getInstance returns non-null. It creates the single instance,
 * which builds PublicizesConfig and a PlansHandler, and then runs initNeedLibs. init later creates
 * the video, plain and banner ad objects. showAd, showVideoAd and showBannerAd all go through
 * showZAd, which asks the position's plan whether this call may show and then resolves platform
 * name to class name to ad object.
 */
package rentebex.handler;

import java.util.Map;

import rentebex.config.AdParmasConfig;
import rentebex.config.PlansConfig;
import rentebex.config.PointConfig;
import rentebex.config.PublicizesConfig;
import rentebex.core.KengSDK;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PublicizesFactory;
import rentebex.modules.BannerAd;
import rentebex.modules.BaseAd;
import rentebex.modules.FlowAd;
import rentebex.modules.FlowDataAd;
import rentebex.modules.ZAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PublicizesHandler {
    private static PublicizesHandler mAdHandler;
    public static PublicizesHandler getInstance(){
        return mAdHandler;
    }
    public static void initAppliction(){
        PublicizesFactory.init();
        if (mAdHandler==null){
            mAdHandler = new PublicizesHandler();
        }
        // Runs on every call, not only when the instance is first created.
        getInstance().initNeedLibs();
    }

    //广告配置表
    public PublicizesConfig config;
    public PlansHandler plans;
    public PublicizesHandler(){

        config = new PublicizesConfig("kengadv2.config");
        plans = new PlansHandler();
    }

    public void initNeedLibs(){
        ZLog.log("初始化needLibs:"+PublicizesConfig.adPlatfromNames);
        if (PublicizesConfig.adPlatfromNames==null){
            return;
        }
        // Ad objects of type "init" are created before the per-platform init classes run.
        PublicizesFactory.initZAd(PublicizesConfig.adPlatfromNames,"init");
        for (String name : PublicizesConfig.adPlatfromNames) {
            String claName = config.getInitClassName(name);
            if (claName == null) {
                continue;
            }
            ApplicationInitFactory.initApplictionInitClass(claName);
        }
    }

    public void init(){
        // Reads the static platform list, so initAppliction must have loaded the config first.
        PublicizesFactory.initZAd(PublicizesConfig.adPlatfromNames,"video");
        PublicizesFactory.initZAd(PublicizesConfig.adPlatfromNames,"ad");
        PublicizesFactory.initZAd(PublicizesConfig.adPlatfromNames,"banner");
    }

    //==========================================广告==========================================//
    public void showAd(String adPos){
        showZAd(adPos,"ad");
    }

    public void showVideoAd(String adPos){
        showZAd(adPos,"video");
    }

    public void showBannerAd(String adPos){
        // While a banner is recorded as current, further banner requests are ignored until
        // closeBannerAd clears it.
        if(currentBannerAd==null){
            showZAd(adPos,"banner");
        }
    }

    public void closeBannerAd(){
        if(currentBannerAd == null){
            return;
        }
        // Clearing the field after onClose lets the next showBannerAd open a new banner.
        currentBannerAd.onClose();
        currentBannerAd = null;

    }

    public Boolean isAvailable(String adPos){
        // False when the position has no point config; otherwise the plan decides, using the
        // point's own type.
        PointConfig point = plans.getPointConfig(adPos);
        if(point!=null){
            if(point.plan.isAvailable(point.getType())){
                return true;
            }else{
                return false;
            }
        }else {
            return false;
        }
    }

    //当前显示中的Banner广告
    public BannerAd currentBannerAd;
    private void showZAd(String adPos, String adType){
        ZLog.log("Show ad adPos is "+adPos);
        PointConfig point = plans.getPointConfig(adPos);
        //检查是否启用广告间隔配置表
        AdParmasConfig pcf = KengSDK.getInstance().getAdParamsConfig(adPos);
        // The interval defaults to 1 when the position has no parameter config; with a config,
        // "ad_interval" is read with "3" passed as its fallback.
        String dt = "1";
        if (pcf!=null){
            dt = pcf.getParmas("ad_interval","3");
        }
        //如果是视频或者banner广告位，强制设置间隔为1
        if("video".equals(adType)||"banner".equals(adType)){
            // Video and banner positions ignore the interval setting.
            dt="1";
        }
        ZLog.log("输出当前间隔次数："+dt+"，输出当前广告位："+adPos);
        // dt must be numeric text, or parseInt throws NumberFormatException. canShow gets dt as
        // the interval, and the log below reads a dt of 3 as one call in three going through.
        if(point!=null&&point.canShow(Integer.parseInt(dt))){
            // The requested type must match the position's configured type, so showVideoAd on a
            // position of another type only logs.
            if(adType.equals(point.getType())){
                // A null platform from the plan's weighted choice means nothing is shown and
                // nothing is logged.
                String platformName = point.plan.getWeightAdPlatformKey(adType);
                if(platformName != null){
                    String adClassName = config.getZAdClassName(platformName,adType);
                    ZAd zAd = PublicizesFactory.getZAdFormClass(adClassName);
                    ZLog.log("showZAd:"+platformName+","+zAd+","+adClassName);
                    if(zAd instanceof BannerAd){
                        currentBannerAd = ((BannerAd)zAd);
                    }
                    // A banner is recorded as current before its onShow is called.
                    if(zAd instanceof BaseAd)((BaseAd)zAd).onShow();
                }

            }else{
                ZLog.log("广告位["+adPos+"]类型不是["+adType+"]类型，请调整");
            }
        }else{
            if(point!=null){
                ZLog.log("广告位["+adPos+"]还正在尝试"+point.getCount()+"次调用，每"+dt+"次会成功调用1次");
            }else{
                // This fallback covers a position with no plan: platforms are tried directly only
                // if the app meta-data key equals "open".
                if("open".equals(Utils.getMetaDataKey("KENGSDK_PLANS_DISABLE"))){
                    if(PublicizesConfig.adPlatfromNames != null){
                        // Walks the list from the last entry to the first, decrementing before
                        // use, and shows the first platform that has a non-null ad object.
                        for(int i=PublicizesConfig.adPlatfromNames.length;i>0;){
                            i--;
                            String platformName = PublicizesConfig.adPlatfromNames[i];
                            if(platformName != null){
                                String adClassName = config.getZAdClassName(platformName,adType);
                                ZAd zAd = PublicizesFactory.getZAdFormClass(adClassName);
                                ZLog.log("showZAd:"+platformName+","+zAd+","+adClassName);
                                if(zAd != null){
                                    if(zAd instanceof BannerAd)currentBannerAd = ((BannerAd)zAd);
                                    if(zAd instanceof BaseAd)((BaseAd)zAd).onShow();
                                    break;
                                }
                            }
                        }
                    }else{
                        ZLog.log("广告位[PublicizesConfig.adPlatfromNames]缺省配置为null");
                    }
                }else{
                    ZLog.log("广告位["+adPos+"]未配置！");
                }
            }
        }
    }

    //==========================================信息流==========================================//
    public FlowDataAd createFlowAd(){
        // The flow ad is chosen from the plan named "CommentAd", whose weighted platform key
        // selects the class.
        PlansConfig planConfig = getInstance().plans.getPlanConfigByName("CommentAd");
        //获取广告标识符
        String _id = null;
        if(planConfig != null){
            ZLog.log("已配置COMMENT_AD广告方案，输出广告方案："+planConfig);
            _id = planConfig.getWeightAdPlatformKey();
            if(_id == null){
                ZLog.error("信息流广告方案配置为空，请核实后台是否添加对应配置");
                return null;
            }
        }else{
            ZLog.error("未配置信息流广告方案，请核实后台是否添加对应配置");
            _id = null;
        }
        ZLog.log("信息流广告标识:"+_id);
        //获取广告类名
        String className = getInstance().config.getBannerClassName(_id);
        //获取广告初始化对象
        Map<String,FlowAd> flowAdList = PublicizesFactory.getAllFlowAd();
        // The first registered flow ad whose key equals the class name creates the ad; null is
        // returned when none matches.
        for(Map.Entry<String,FlowAd> entry : flowAdList.entrySet()){
            if(entry.getKey().equals(className)){
                ZLog.log("返回信息流广告");
                return entry.getValue().createAd();
            }
        }
        return null;
    }
}
