package com.sf.sdk.api;

import android.content.Context;

import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.log.SdkLogger;
import com.sf.sdk.util.DeviceUtils;

import org.json.JSONObject;

/**
 * Fire-and-forget user reports.
 */
public class UserApi {

    public static void reportLogin(Context context, String uid) {
        JSONObject body = AccountApi.body("uid", uid, "appVersion", DeviceUtils.getAppVersion(context),
                "appPackage", DeviceUtils.getAppPackage(context));
        ApiClient.post("user/login/report", body, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content) {
                SdkLogger.debug("SFSDK", "Report login successfully.");
            }

            @Override
            public void onFailed(int code, String message) {
                SdkLogger.warn("SFSDK", "Report login failed. code:" + code + "; message:" + message);
            }
        });
    }
}
