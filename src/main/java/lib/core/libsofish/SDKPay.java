/*
 * Runs a purchase in two steps. pay() first asks the game server to create an order for the chosen
 * pay code. Only when the server answers with code 0 does it build an SFOrder and open the SDK
 * payment. The pay code and server order id go into static fields so SDKInit's payment callbacks
 * can report against them. Failure to create the order reports a failed purchase straight away,
 * and of the lifecycle hooks only onDestroy does anything, releasing the SDK.
 */
package lib.core.libsofish;

import android.app.Activity;
import android.content.Intent;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.data.SFOrder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.anti.AddictionUtils;
import rentebex.core.KengSDKEvents;
import rentebex.data.ObjectData;
import rentebex.handler.ApiHandler;
import rentebex.handler.PayHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.PayListener;
import rentebex.listeners.PostListener;
import rentebex.modules.ExtendPay;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class SDKPay extends ExtendPay implements ActivityLifeCycle {


    private PayListener _listener;
    /**
     * Pay code of the latest pay() call, read by SDKInit on a failed payment; a second pay()
     * overwrites it, so only one purchase is tracked at a time.
     */
    public static int __payCode;
    /**
     * clientOrderId from the last successful order creation, also sent to the SDK as the CP order
     * id.
     */
    public static String __orderId;

    @Override
    public void onInit(PayListener listener) {
        _listener = listener;
        // Runs the AddictionUtils authentication once, when the pay module is initialised.
        AddictionUtils.authenticate(18, "sofish", "sofish");
    }

    @Override
    public void pay(final int code) {
        __payCode = code;
        // The Base pay-code config supplies id, name, info, price3 and sofish_shopid for both the
        // server request and the SDK order.
        final ObjectData config = PayHandler.getInstance().payCodes.getObjectPayCode("Base", code);
        Map<String, Object> params = new HashMap<>();
        ZLog.log("sofish_shopid:", config.getValue("sofish_shopid"));
        params.put("productId", config.getValue("id"));
        params.put("productName", config.getValue("name"));
        params.put("token", SDKPlugin.TOKEN);
        params.put("payChannel", "sofish");
        // price3 is sent to the server as a float, while the SDK order below receives the same
        // price in cents.
        params.put("money", config.getFloat("price3"));
        // The server order must exist first, because its clientOrderId becomes the CP order id
        // that payment callbacks and analytics refer to.
        ApiHandler.postv3("third/pay/order/create", params, new PostListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // Only code 0 counts as success; any other code, like a network error, is
                    // reported as a failed purchase.
                    if (data.getInt("code") == 0) {
                        __orderId = data.getJSONObject("data").getString("clientOrderId");
                        SFOrder sfOrder = new SFOrder();
                        sfOrder.setProductID(config.getValue("sofish_shopid"));
                        sfOrder.setProductName(config.getValue("name"));
                        sfOrder.setProductDesc(config.getValue("info"));
                        sfOrder.setServerID("1");
                        sfOrder.setServerName("server_1");
                        sfOrder.setRoleID(SDKPlugin.userData.getRoleID());
                        sfOrder.setRoleName(SDKPlugin.userData.getRoleName());
                        sfOrder.setRoleLevel(SDKPlugin.userData.getRoleLevel());
                        sfOrder.setVipLevel(SDKPlugin.userData.getVipLevel());
                        // BigDecimal avoids float rounding in the conversion: "0.99" times 100
                        // gives 99, and intValue drops any fraction below a cent, so "1.999" gives
                        // 199.
                        int usd_price = new BigDecimal(config.getValue("price3")).multiply(new BigDecimal("100")).intValue();
                        sfOrder.setPrice(usd_price);//价格，单位为分

                        sfOrder.setCurrency("USD");//当前位置为USD
                        sfOrder.setCpOrderID(__orderId);
                        sfOrder.setExtra("none");//透传参数
                        // The callback path ends with this app's id, so the server can match the
                        // payment notification to the app.
                        sfOrder.setPayNotifyUrl(ApiHandler.rootv3 + "third/ns/pay/callback/sofish/" + Utils.getAppID());

                        //调用支付接口
                        SFPlatform.getInstance().pay((Activity) Utils.getContext(), sfOrder);

                        ZLog.log("支付价格：" + config.getValue("price3"), "实际支付价格：" + usd_price);
                    } else {
                        ZLog.error("订单创建失败：", data.toString());
                        KengSDKEvents._getPayListener().onPostPay(false, __payCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                ZLog.error("订单创建失败：", err);
                KengSDKEvents._getPayListener().onPostPay(false, __payCode);
            }
        });
    }

    @Override
    public Boolean onExit() {
        return false;
    }

    @Override
    public Boolean onLogin() {
        return true;
    }

    @Override
    public Boolean onOpenMoreGame() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        ZLog.error("SFPlatformSDK释放处理");
        SFPlatform.getInstance().destroy();
    }


}
