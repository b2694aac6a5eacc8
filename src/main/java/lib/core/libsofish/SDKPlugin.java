/*
 * Exposes game-callable actions on top of the SDK: login polling, account linking and switching,
 * role data submission, analytics and service pages. loginAccount answers from the state SDKInit
 * keeps: it returns the cached login JSON, retries after a failed login or asks the game to wait.
 * Static fields hold the role data and API token that SDKPay reads, plus the last ad position.
 * Analytics arrive either as Base64-encoded JSON, flattened into a map for the thinkingdata
 * channel, or as bare event names for the appsflyer channel.
 */
package lib.core.libsofish;

import android.app.Activity;
import android.util.Base64;

import com.applovin.sdk.AppLovinSdk;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFRoleData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.haxe.extension.KengSDKv2;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.listeners.CommonCallListener;
import rentebex.modules.Plugin;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class SDKPlugin extends Plugin {
    @Override
    public void onInit(CommonCallListener listener) {
        // No setup is needed here, so init reports success at once; the SDK itself is started by
        // SDKInit.
        listener.onSuccess();
    }

    /**
     * The order of checks matters: a cached login wins even when loginError is also set, and a
     * retry happens only without a cached login.
     */
    public void loginAccount() {
        if (!SDKInit.isInited) {
            KengSDKv2.callEvent("onLoginFail", "正在初始化，稍后再试");

        } else {
            if (SDKInit.loginString != null) {
                KengSDKv2.callEvent("onLoginSuccess", SDKInit.loginString);

            } else if (SDKInit.loginError) {
                // This is the only place a new login starts; on a first login SDKInit then pushes
                // onLoginSuccess, because loginError is still set.
                SFPlatform.getInstance().login((Activity) Utils.getContext());
            } else {
                // Initialised with no result and no failure yet, so the automatic login started at
                // init is still running.
                KengSDKv2.callEvent("onLoginFail", "正在登陆，稍后再试");
            }

        }
    }

    public void linkAccount() {
        SFPlatform.getInstance().linkAccount((Activity) Utils.getContext());
    }

    public void changeAccount() {
        SFPlatform.getInstance().switchAccount((Activity) Utils.getContext());

    }

    public String getLinkPlatform() {
        return SDKInit.linkPlatfrom;
    }

    public void setUserIdentifier(String userIdentifier) {
        AppLovinSdk.getInstance(Utils.getContext()).setUserIdentifier(userIdentifier);
    }

    /**
     * Fills the shared userData that SDKPay copies into every order. type must be a decimal
     * integer string, or Integer.valueOf throws NumberFormatException.
     */
    public void submitGameData(String type, String roleId, String roleName, String roleLevel, String vipLevel, String serverName) {
        ZLog.warring("submitGameData");
        userData.setType(Integer.valueOf(type));
        userData.setRoleID(roleId);
        userData.setRoleName(roleName);
        userData.setRoleLevel(roleLevel);
        userData.setServerID("1");
        userData.setServerName(serverName);
        userData.setVipLevel(vipLevel);
        // Both times are set to the current Unix time in seconds on every submit.
        userData.setCreateTime(System.currentTimeMillis() / 1000);
        userData.setLastLevelUpTime(userData.getCreateTime());
        SFPlatform.getInstance().submit((Activity) Utils.getContext(), userData, new SFRequestListener() {
            @Override
            public void onSuccess() {
                ZLog.log("上报成功");
            }

            @Override
            public void onFailed(int code, String msg) {
                ZLog.log("上报失败：", String.valueOf(code), msg);
            }
        });
    }

    public void trackEvent(String event, String base64) {

        // Input is Base64 of JSON text; the decoded bytes become a String in the platform default
        // charset.
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        String json_str = new String(decode);
        ZLog.warring("trackEvent", event, json_str);
        try {
            JSONObject data = new JSONObject(json_str);
            trackEventByJSONObject(event, data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackEventByJSONObject(String event, JSONObject data) {
        SFPlatform.getInstance().trackEvent("thinkingdata", event, json2map(event, data));
    }

    /**
     * Copies each top-level key into the map with its value unchanged, so nested objects stay
     * JSONObject, and a null json gives an empty map. As a side effect, an ad_positon key on an
     * advertisment_click event is kept in the static ad_positon.
     */
    public static Map<String, Object> json2map(String event, JSONObject json) {
        Map<String, Object> valueMap = new HashMap<String, Object>();
        if (json != null) {

            try {
                Iterator<String> keyIter = json.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    valueMap.put(key, json.get(key));
                    if ("ad_positon".equals(key) && "advertisment_click".equals(event))
                        ad_positon = json.getString(key);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return valueMap;
    }

    public void openUrlByWebView(String url, String title) {
        SFPlatform.getInstance().openWebUrl((Activity) Utils.getContext(), title, url);
    }

    public void trackAppsFlyerEvent(String event_name) {
        trackAppsFlyerEventStatic(event_name);
    }

    public static void trackAppsFlyerEventStatic(String event_name) {
        ZLog.log("trackAppsFlyerEventStatic", event_name);
        // AppsFlyer events carry only their name, with an empty property map.
        SFPlatform.getInstance().trackEvent("appsflyer", event_name, new HashMap<String, Object>());
    }

    public void thinkingUserProperties(String typeName, String event, String value, String valueType) {

        if ("string".equals(valueType)) {
            SFPlatform.getInstance().thinkingUserProperties(typeName, event, value);
        } else {
            // Any valueType other than "string" is sent as an integer, so value must parse as one
            // or Integer.valueOf throws.
            SFPlatform.getInstance().thinkingUserProperties(typeName, event, Integer.valueOf(value));
        }

    }

    /**
     * Filled by submitGameData and read by SDKPay when building each order.
     */
    public static SFRoleData userData = new SFRoleData();
    public static String ad_positon = null;
    /**
     * Sent by SDKPay when creating server orders; null until setToken is called.
     */
    public static String TOKEN = null;

    public void setToken(String token) {
        SDKPlugin.TOKEN = token;
    }

    public void openCustomerService() {
        SFPlatform.getInstance().service((Activity) Utils.getContext());
    }

    public void openCommunity() {
        SFPlatform.getInstance().community((Activity) Utils.getContext());
    }

    public void showMediationDebugger() {
        AppLovinSdk.getInstance(Utils.getContext()).showMediationDebugger();
    }
}
