package com.sf.sdk.api;

import com.google.gson.Gson;
import com.sf.sdk.callback.RequestCallback;
import com.sf.sdk.data.SFRoleData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the game role data (type 1 enter server, 2 level up, 3 create role, 4 exit game).
 */
public class RoleApi {

    public static void submit(SFRoleData roleData, final RequestCallback<Object> callback) throws JSONException {
        ApiClient.post("role/submit", new JSONObject(new Gson().toJson(roleData)), new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content) {
                callback.onSuccess(content);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
