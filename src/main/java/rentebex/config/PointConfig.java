/*
 * Describes one ad slot with its type code, keys and plan, plus a call counter that paces how
 * often it shows.
 */
package rentebex.config;

/**
 * 广告位配置信息
 */
public class PointConfig {
	/**
	 * 广告位类型 1:ad 2:start 3:banner 4:native 5:video 6:button
	 */
	public int type;
	/**
	 * 广告位Key
	 */
	public String pointKey;
	/**
	 * 广告位方案Key
	 */
	public String planKey;
	/**
	 * 广告位方案
	 */
	public PlansConfig plan;
	/**
	 * 广告类型统计
	 */
	private int count = 0;
	public String getType() {
		String adType = "none";
		
		// Codes 1 to 6 give the names that plan lookups use; any other code keeps "none".
		switch (type) {
		case 1:
			adType = "ad";
			break;
		case 2:
			adType = "start";
			break;
		case 3:
			adType = "banner";
			break;
		case 4:
			adType = "native";
			break;
		case 5:
			adType = "video";
			break;
		case 6:
			adType = "button";
			break;
		}
		
		return adType;
	}
	
	/** 广告展示皆率*/
	public Boolean canShow(int showRate){
		// True on every showRate-th call: with 3, calls 1 and 2 give false and call 3 gives true.
		// showRate 0 throws ArithmeticException.
		boolean flag = (++count % showRate == 0);
		return flag;
	}

	public int getCount() {
		return count;
	}

	public void clearCount() {
		this.count = 0;
	}

	public String toString() {
		String strAdType = getType();
		return "广告位:" + pointKey + "("+(plan.isAvailable(strAdType)?"可用":"不可用")+")\n"
				+ " 类型:" + strAdType + "\n" + " 权重方案:"
				+ planKey + "\n[" + plan.toString() + "]";
	}
}
