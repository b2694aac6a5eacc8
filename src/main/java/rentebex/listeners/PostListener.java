/*
 * Receives an ApiHandler.post result as JSONObject or error text.
 */
package rentebex.listeners;

import org.json.JSONObject;

public interface PostListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
