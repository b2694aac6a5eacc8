package com.sf.sdk.api;

import com.sf.sdk.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's Google Play product ids from the server.
 */
public class ProductApi {

    public static void queryProductIds(RequestCallback<List<String>> callback) {
        ApiClient.post("product/ids", new JSONObject(), new AccountApi.Parser<List<String>>(callback) {
            @Override
            List<String> parse(JSONObject data) throws Exception {
                List<String> ids = new ArrayList<>();
                JSONArray array = data.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    ids.add(array.getString(i));
                }
                return ids;
            }
        });
    }
}
