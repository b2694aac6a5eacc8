package rentebex.anti;

import java.util.HashMap;
import java.util.Map;

import rentebex.handler.ApiHandler;
import rentebex.listeners.PostListener;

/**
 * 实名认证后台校验
 */
public class AuthenticationApi {
    public static void check(String idNumber, String name, PostListener l) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("idNumber", idNumber);
        map.put("name", name);
        ApiHandler.post("kengsdk/api/realNameCheck", map, l);
    }
}
