/*
 * Loads ad points and their weighting plans from the server once, when the object is constructed.
 * The request is asynchronous, so the maps stay empty and the getters return null until the
 * response is parsed. Plans are read first into planConfigs, then each position is linked to its
 * plan by name, and optional per-point params go into parmas. review is static, so the last parsed
 * response sets it for every instance.
 */
package rentebex.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.AdParmasConfig;
import rentebex.config.PlansConfig;
import rentebex.config.PointConfig;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 广告位与权重方案，从后台 kengsdk/api/getAdPlans 读取
 */
public class PlansHandler {
    /** 审核模式，由后台方案返回 */
    public static Boolean review = false;
    /**
     * Package-private, so code in this package reads it directly.
     */
    Map<String, PointConfig> points = new HashMap<String, PointConfig>();
    private Map<String, PlansConfig> planConfigs = new HashMap<String, PlansConfig>();
    private Map<String, AdParmasConfig> parmas = new HashMap<String, AdParmasConfig>();

    public PlansHandler() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", Utils.getAppID());
        map.put("channel", Utils.getChannel());
        ApiHandler.post("kengsdk/api/getAdPlans", map, new PostListener() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // A non-zero code stores nothing and leaves review unchanged.
                    if (json.getInt("code") != 0) {
                        ZLog.error("广告方案获取失败：" + json.optString("msg"), "请核实后台是否添加对应配置");
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    review = data.optBoolean("review", false);
                    JSONArray plans = data.getJSONArray("plans");
                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject obj = plans.getJSONObject(i);
                        PlansConfig plan = new PlansConfig();
                        plan.name = obj.getString("name");
                        JSONObject weights = obj.getJSONObject("weights");
                        for (Iterator<String> it = weights.keys(); it.hasNext(); ) {
                            String platform = it.next();
                            // Each weights key is a platform name mapped to an integer weight; a
                            // repeated plan name replaces the earlier plan.
                            plan.put(platform, weights.getInt(platform));
                        }
                        planConfigs.put(plan.name, plan);
                    }
                    // Positions are parsed after all plans because each one looks its plan up by
                    // name.
                    JSONArray positions = data.getJSONArray("positions");
                    for (int i = 0; i < positions.length(); i++) {
                        JSONObject obj = positions.getJSONObject(i);
                        PointConfig point = new PointConfig();
                        point.pointKey = obj.getString("key");
                        point.type = obj.getInt("type");
                        point.planKey = obj.getString("plan");
                        PlansConfig plan = planConfigs.get(point.planKey);
                        // A point whose plan is missing is skipped, so getPointConfig returns null
                        // for its key.
                        if (plan == null) {
                            ZLog.error("广告位[" + point.pointKey + "]的方案[" + point.planKey + "]不存在，请核实后台是否添加对应配置");
                            continue;
                        }
                        // The point's plan comes from clone, called with the point's own type.
                        point.plan = plan.clone(point.getType());
                        points.put(point.pointKey, point);
                        if (obj.has("params")) parmas.put(point.pointKey, new AdParmasConfig(obj.getJSONObject("params")));
                    }
                    ZLog.log("广告方案读取成功：", data.toString());
                } catch (JSONException e) {
                    ZLog.error("广告方案解析失败：" + e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                ZLog.error("广告方案获取失败：" + error);
            }
        });
    }

    public PointConfig getPointConfig(String adPos) {
        return points.get(adPos);
    }

    public PlansConfig getPlanConfigByName(String planName) {
        return planConfigs.get(planName);
    }

    public AdParmasConfig getAdParmasConfig(String adPos) {
        return parmas.get(adPos);
    }
}
