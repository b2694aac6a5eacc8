package rentebex.data;

import org.json.JSONObject;

/**
 * One product of kengsdk/api/getAppProductList.
 */
public class ProductData {
    private JSONObject _obj;

    public ProductData(JSONObject obj) {
        _obj = obj;
    }

    /** 价格（元） */
    public float getPrice() {
        return (float) _obj.optDouble("price", 0);
    }
}
