/*
 * Holds one ad plan: platform keys with integer weights and a running total. clone narrows the
 * plan to platforms that have a class for an ad type, and isAvailable looks for a loaded platform.
 * The two getWeightAdPlatformKey methods pick a platform at random, with a chance proportional to
 * its weight. All of them read class names and review rules from PublicizesHandler's config and
 * the review flag from KengSDK.
 */
package rentebex.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.core.KengSDK;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.PublicizesHandler;
import rentebex.modules.BaseAd;
import rentebex.modules.ZAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * Publicize 广告配置信息
 */
public class PlansConfig {
	/** 方案名称 **/
	public String name;
	/** 方案的最大权重 **/
	public int maxWeight = 0;
	/**
	 * HashMap iteration order decides which platform isAvailable finds first and how weight ranges
	 * are laid out for the random pick.
	 */
	private Map<String, Integer> weight = new HashMap<String, Integer>();

	public void put(String key, int w) {
		// maxWeight adds every put, so putting "a" with 2 and then with 3 leaves a mapped to 3 but
		// maxWeight at 5.
		maxWeight += w;
		weight.put(key, Integer.valueOf(w));
	}

	/**
	 * 克隆对象
	 * 
	 * @return 对象副本
	 */
	public PlansConfig clone(String adType) {
		// The copy is filled through put, so its maxWeight is the sum of the kept weights only.
		PlansConfig p = new PlansConfig();
		String key;

		for (Iterator<String> it = weight.keySet().iterator(); it.hasNext();) {
			key = it.next();
			if(existClassNameAt(key,adType))
				p.put(key, weight.get(key));
		}

		p.name = this.name;

		return p;
	}
	
	/**
	 * 是否有可用的平台
	 * 
	 * @param adType
	 * @return
	 */
	public Boolean isAvailable(String adType) {
		String key;
		String sdkAdImpClass;
		ZAd ad ;
		
		// Returns on the first loaded BaseAd in HashMap order. In review, only platforms that
		// isIgnoreAdReviewPlatfrom lets through count. Ads that are not BaseAd never count.
		for (Iterator<String> it = weight.keySet().iterator(); it.hasNext();) {
			key = it.next();
			//免审相关的代码 
			sdkAdImpClass = PublicizesHandler.getInstance().config.getZAdClassName(key, adType);
			if (sdkAdImpClass != null) {
				ad = PublicizesFactory.getZAdFormClass(sdkAdImpClass);
				if(ad instanceof BaseAd){
					if(((BaseAd)ad).isLoaded()){
						if(KengSDK.getInstance().isInReview()) {
							if(PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(key)){
								return true;
							}
							continue;
						} else {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 获得加权的广告平台Key， 只在标记的广告平台列表中随机
	 * @return
	 */
	public String getWeightAdPlatformKey() {
		
		// While in review, this overload never picks a platform.
		if(KengSDK.getInstance().isInReview()) return null;
		
		if (weight.size() == 0) {
			ZLog.log("广告方案["+ name +"]权重为0！");
			return null;
		}

		int w = 0;
		String key;
		Map<String, Integer> newWeight = new HashMap<String, Integer>();

		for (Iterator<String> it = weight.keySet().iterator(); it.hasNext();) {
			key = it.next();
			w += weight.get(key).intValue();
			newWeight.put(key, weight.get(key));
		}

		if (w == 0) {
			ZLog.log("广告方案["+ name +"]可用广告权重为0！");
			return null;
		}

		// r falls in 0..w-1. With a=2 then b=3, w=5: r 0..1 picks a and r 2..4 picks b.
		int r = (int) (Math.random() * w);
		int wTmp = 0;

		for (Iterator<String> it = newWeight.keySet().iterator(); it.hasNext();) {
			key = it.next();
			wTmp += weight.get(key).intValue();
			// An untagged platform passes its range on to the next tagged key. With a=2 untagged
			// and b=3, r=1 skips a and returns b once wTmp reaches 5; if no tagged key follows,
			// the result is null.
			if (r < wTmp && PublicizesHandler.getInstance().config.isIncludeADTag(key)){
				return key;
			}
		}

		return null;
	}
	
	public String getWeightAdPlatformKey(String adType) {
		if (weight.size() == 0) {
			ZLog.log("广告方案["+ name +"]权重为0！");
			return null;
		}

		int w = 0;
		String key;
		Map<String, Integer> newWeight = new HashMap<String, Integer>();
		String adPlamClass;
		for (Iterator<String> it = weight.keySet().iterator(); it.hasNext();) {
			key = it.next();
			//广告类型可用性监测
			adPlamClass = PublicizesHandler.getInstance().config.getZAdClassName(key, adType);
			// Platforms with no class for this ad type are left out of the draw.
			if (adPlamClass == null) continue;
			ZAd ad = PublicizesFactory.getZAdFormClass(adPlamClass);
			if(ad instanceof BaseAd){
				// A loaded ad counts unless the app is in review and the platform is not allowed;
				// an unloaded ad is asked to load and sits out this draw, so it can win only on a
				// later call.
				if(((BaseAd)ad).isLoaded()){
					if(KengSDK.getInstance().isInReview()) {
						if(!PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(key))
							continue;
					}
					
					w += weight.get(key).intValue();
					newWeight.put(key, weight.get(key));
				} else {
					((BaseAd)ad).onLoad();
					continue;
				}
			} else if(ad != null){
				if(KengSDK.getInstance().isInReview()) {
					if(!PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(key))
						continue;
				}
				
				w += weight.get(key).intValue();
				newWeight.put(key, weight.get(key));
			} else if("start".equals(adType) && Utils.foundClass(adPlamClass)
					&& (!KengSDK.getInstance().isInReview() || PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(key))){
				// Reached only for "start" when no ad instance was made but its class can be
				// found.
				ZLog.warring("进入展示开屏广告类方法");
				w += weight.get(key).intValue();
				newWeight.put(key, weight.get(key));
			} 
		}
		// When nothing was counted, w and r are 0, no key passes r < wTmp, and null is returned.
		int r = (int) (Math.random() * w);
		int wTmp = 0;
		for (Iterator<String> it = newWeight.keySet().iterator(); it.hasNext();) {
			key = it.next();			
			wTmp += weight.get(key).intValue();
			if (r < wTmp){
				return key;
			}	
		}
		return null;
	}
	
	public String[] getAdPlatfromNameList() {
		String str = "";
		Iterator<String> it = weight.keySet().iterator();
		while(it.hasNext()) {
			str += it.next() + ",";
		}
		// An empty plan gives an array holding one empty string.
		if(str.length() > 0 && str.lastIndexOf(",") == str.length() - 1) {
			str = str.substring(0, str.length() - 1);
		}
		return str.split(",");
	}
	
	/**
	 * 判断该广告类型下是否配置了平台类
	 * @param clsName 广告平台名称
	 * @param adType 广告类型	
	 */
	private boolean existClassNameAt(String clsName, String adType){
		
		// Only these five types are known; any other, such as "native", gives false, so clone then
		// returns a plan with no platforms.
		switch (adType) {
		case "ad":
			return (PublicizesHandler.getInstance().config.getAdClassName(clsName) == null ? false : true);
		case "banner":
			return (PublicizesHandler.getInstance().config.getBannerClassName(clsName) == null ? false : true);
		case "video":
			return (PublicizesHandler.getInstance().config.getVideoClassName(clsName) == null ? false : true);
		case "init":
			return (PublicizesHandler.getInstance().config.getInitClassName(clsName) == null ? false : true);
		case "start":
			return (PublicizesHandler.getInstance().config.getStartClassName(clsName) == null ? false : true);
		}
		return false;
	}
	
	public String toString() {
		String result = "";
		for(String key : weight.keySet()) {
			result += key + "(" + String.valueOf(weight.get(key)) + ")";
		}
		return "最大权重:" + maxWeight + " " + result ;
	}
	
}
