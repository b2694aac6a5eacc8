package rentebex.config;

import org.json.JSONObject;

/**
 * Parameters of one ad position, e.g. ad_interval (show one ad every N calls).
 */
public class AdParmasConfig {
    private JSONObject _parmas;

    public AdParmasConfig(JSONObject parmas) {
        _parmas = parmas;
    }

    public String getParmas(String key, String def) {
        if (_parmas == null || _parmas.isNull(key)) return def;
        return _parmas.optString(key, def);
    }
}
