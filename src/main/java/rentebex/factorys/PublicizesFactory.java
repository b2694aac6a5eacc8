/*
 * Creates ad modules by reflection and files them by kind: interstitial, banner and video ads each
 * get their own map keyed by class name, and any of them that also implements FlowAd goes into a
 * fourth map as well. initZAd resolves each ad name to a class name through PublicizesHandler's
 * config for the given type. It skips classes already present in any of the three kind maps and
 * builds the instance, registering it for activity lifecycle callbacks when it implements
 * ActivityLifeCycle. It then stores the ad and calls onInit with an AdStatisticsListener. init
 * must run first to create the maps.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.AdStatisticsListener;
import rentebex.modules.BannerAd;
import rentebex.modules.FlowAd;
import rentebex.modules.InterstitialAd;
import rentebex.modules.StartAd;
import rentebex.modules.VideoAd;
import rentebex.modules.ZAd;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PublicizesFactory {

	private static Map<String, InterstitialAd> _admap;
	private static Map<String, BannerAd> _bannermap;
	private static Map<String, VideoAd> _videomap;
	/**
	 * Holds the same instances as the other three maps, never a separate kind of ad.
	 */
	private static Map<String, FlowAd> _flowmap;

	public static void init() {
		_admap = new HashMap<String, InterstitialAd>();
		_bannermap = new HashMap<String, BannerAd>();
		_videomap = new HashMap<String, VideoAd>();
		_flowmap = new HashMap<String, FlowAd>();
	}

	public static Map<String, FlowAd> getAllFlowAd() {
		return _flowmap;
	}

	/**
	 * Takes the ad as ZAd but casts it to InterstitialAd, which matches what initZAd passes for
	 * the "ad" type.
	 */
	private static void initAd(String sClassName, ZAd ad, String sDesc) {
		if (ad != null) {
			// After storing, onInit receives an AdStatisticsListener built from the ad name, a
			// fixed kind label and the interstitial listener; video ads pass null in that slot and
			// their own listener in the last one.
			_admap.put(sClassName, (InterstitialAd) ad);
			((InterstitialAd) ad).onInit(new AdStatisticsListener(sDesc, "插屏", KengSDKEvents._getInterstitialAdListener(), null));
			ZLog.log("初始化信息流广告ad");
			initFlowAd(sClassName, ad);
		}
	}

	private static void initBannerAd(String sClassName, ZAd ad, String sDesc) {
		if (ad != null) {
			_bannermap.put(sClassName, (BannerAd) ad);
			((BannerAd) ad).onInit(new AdStatisticsListener(sDesc, "横幅", KengSDKEvents._getBannerAdListener(), null));
			ZLog.log("初始化信息流广告ba");
			initFlowAd(sClassName, ad);
		}
	}

	private static void initVideoAd(String sClassName, ZAd ad, String sDesc) {
		if (ad != null) {
			_videomap.put(sClassName, (VideoAd) ad);
			((VideoAd) ad).onInit(new AdStatisticsListener(sDesc, "激励视频", null, KengSDKEvents._getVideoAdListener()));
			ZLog.log("初始化信息流广告sp");
			initFlowAd(sClassName, ad);
		}
	}

	private static void initFlowAd(String sClassName, ZAd ad) {
		if (ad != null && ad instanceof FlowAd) {
			_flowmap.put(sClassName, (FlowAd) ad);
			ZLog.log("初始化信息流广告");
		}
	}

	/**
	 * Searches interstitial, then banner, then video keys, so a class name found in an earlier map
	 * wins; the flow map is not searched because its entries are already in one of these. Returns
	 * null when no map holds the name.
	 */
	public static ZAd getZAdFormClass(String sClassName) {
		for (String sClassNameKey : _admap.keySet()) {
			if (sClassNameKey.equals(sClassName)) {
				return _admap.get(sClassName);
			}
		}
		for (String sClassNameKey : _bannermap.keySet()) {
			if (sClassNameKey.equals(sClassName)) {
				return _bannermap.get(sClassName);
			}
		}
		for (String sClassNameKey: _videomap.keySet()) {
			if (sClassNameKey.equals(sClassName)) {
				return _videomap.get(sClassName);
			}
		}
		return null;
	}

	public static void initZAd(String[] names, String sType) {
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length; i++) {
			String adName = names[i];
			// A type not handled by getClassNameAt gives null, and the name is skipped.
			String sClassName = getClassNameAt(adName, sType);
			if (sClassName != null) {
				// 已经初始化过的广告类不再重复创建
				if (getZAdFormClass(sClassName) != null) {
					continue;
				}
				// "start" and "init" resolve a class name but have no case here, so nothing is
				// created or stored for them.
				switch (sType) {
					case "banner":
						BannerAd bannerAd = newBannerAdInstance(sClassName);
						if (bannerAd != null && bannerAd instanceof ActivityLifeCycle) {
							ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) bannerAd);
						}
						initBannerAd(sClassName, bannerAd, adName);
						break;
					case "video":
						VideoAd videoAd = newVideoAdInstance(sClassName);
						if (videoAd != null && videoAd instanceof ActivityLifeCycle) {
							ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) videoAd);
						}
						initVideoAd(sClassName, videoAd, adName);
						break;
					case "ad":
						InterstitialAd interstitialAd = newInterstitialAdInstance(sClassName);
						if (interstitialAd != null && interstitialAd instanceof ActivityLifeCycle) {
							ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) interstitialAd);
						}
						initAd(sClassName, interstitialAd, adName);
						break;
				}
			}
		}
	}

	private static String getClassNameAt(String name, String type) {
		switch (type) {
			case "start":
				return PublicizesHandler.getInstance().config.getStartClassName(name);
			case "init":
				return PublicizesHandler.getInstance().config.getInitClassName(name);
			case "ad":
				return PublicizesHandler.getInstance().config.getAdClassName(name);
			case "banner":
				return PublicizesHandler.getInstance().config.getBannerClassName(name);
			case "video":
				return PublicizesHandler.getInstance().config.getVideoClassName(name);
		}
		return null;
	}

	/**
	 * Same reflective pattern as the other ad builders, except that a missing class is only
	 * logged; the StartAd is returned to the caller and not stored in any map.
	 */
	public static StartAd newStartAdInstance(String className) {
		StartAd ad = null;
		Class c;
		try {
			c = Class.forName(className);
			Constructor[] constructor = c.getConstructors();
			try {
				ad = (StartAd) constructor[0].newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e1) {
			ZLog.log("广告类不存在：" + className);
		}
		return ad;
	}

	public static BannerAd newBannerAdInstance(String className) {
		BannerAd ad = null;
		Class c;
		try {
			c = Class.forName(className);
			Constructor[] constructor = c.getConstructors();
			try {
				ad = (BannerAd) constructor[0].newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e1) {
			ZLog.log("广告类不存在：" + className);
		}
		return ad;
	}

	public static VideoAd newVideoAdInstance(String className) {
		VideoAd ad = null;
		Class c;
		try {
			c = Class.forName(className);
			Constructor[] constructor = c.getConstructors();
			try {
				ad = (VideoAd) constructor[0].newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e1) {
			ZLog.log("广告类不存在：" + className);
		}
		return ad;
	}

	public static InterstitialAd newInterstitialAdInstance(String className) {
		InterstitialAd ad = null;
		Class c;
		try {
			c = Class.forName(className);
			Constructor[] constructor = c.getConstructors();
			try {
				ad = (InterstitialAd) constructor[0].newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e1) {
			ZLog.log("广告类不存在：" + className);
		}
		return ad;
	}

	/**
	 * Lists interstitial names first, then banner, then video; the flow map is left out because
	 * every flow entry also sits in one of these three maps.
	 */
	public static ArrayList<String> getInstanceArrayList() {
		ArrayList<String> adlist = SDKUtils.mapToArrayList(_admap);
		ArrayList<String> banlist = SDKUtils.mapToArrayList(_bannermap);
		ArrayList<String> videolist = SDKUtils.mapToArrayList(_videomap);
		adlist.addAll(banlist);
		adlist.addAll(videolist);
		return adlist;
	}
}
