/*
 * Sends error reports to the backend through ApiHandler, picking the API by whether KengSDK
 * reports V3 support.
 */
package rentebex.handler;

import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDK;
import rentebex.utils.Utils;

public class StatisticsHandler {
    //--------------------------------------------广告数据统计---------------------------------------
    public static void reportAdAction(String action, String platformName, String adTypeName){
    }

    public static void reportErrorLog(String position,String errLog, String errData, String type, int level) {
        // The V3 endpoint gets level as an Integer plus the app key from the KENG_V3_APPKEY
        // meta-data entry. The older endpoint gets level as text and a relative path.
        if(KengSDK.getInstance().isV3Support()){
            Map map = new HashMap<>();
            map.put("position", position);
            map.put("errLog", errLog);
            map.put("errData", errData);
            map.put("type", type);
            map.put("level", level);
            ApiHandler.post(
                    ApiHandler.rootv3+"statistics/nl/report/error",
                    map,
                    null,Utils.getMetaDataKey("KENG_V3_APPKEY"));
        }else {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("position", position);
            map.put("errLog", errLog);
            map.put("errData", errData);
            map.put("type", type);
            map.put("level", String.valueOf(level));
            ApiHandler.post("statistics/api/reportErrorLog", map, null);
        }
    }
}
