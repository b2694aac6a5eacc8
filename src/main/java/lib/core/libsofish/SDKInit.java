/*
 * Bridges the platform SDK's callbacks to game-side events. When the activity initialises, it
 * starts the SDK, and a successful init starts a login straight away. The login, link, payment and
 * logout callbacks update shared static state (isInited, isLogin, loginError, loginString,
 * linkPlatfrom), which SDKPlugin reads to answer later login requests. Results reach the game
 * through KengSDKv2.callEvent. A first login looks up the account's linked platforms before the
 * session counts as ready. Payment results are reported using the pay code and order id that
 * SDKPay stored.
 */
package lib.core.libsofish;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.sf.sdk.SFLocaleCurrencyListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFUser;

import java.util.List;

import org.haxe.extension.KengSDKv2;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.core.KengSDKEvents;
import rentebex.modules.AntiApplictionInit;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class SDKInit extends AntiApplictionInit {


    /**
     * Comma-separated names of the linked account types, for example "Visitor,Google"; stays empty
     * until a first-login link lookup succeeds and is exposed through SDKPlugin.getLinkPlatform.
     */
    public static String linkPlatfrom = "";

    /**
     * isLogin turns true once the first login has finished its link lookup and is cleared on
     * logout. loginError is set by a failed login so that SDKPlugin.loginAccount retries, and it
     * also decides whether onLoginSuccess is pushed after that retry.
     */
    public static Boolean isLogin = false, loginError = false;

    /**
     * Set only by the init-success callback; until then SDKPlugin.loginAccount refuses to log in.
     */
    public static boolean isInited;
    /**
     * Gson JSON of the last logged-in or linked user; null means no login has succeeded yet.
     */
    public static String loginString = null;

    @Override
    public void onActivitysInit(Activity activity) {
        super.onActivitysInit(activity);
        ZLog.log("Sofish", "开始初始化");
        //初始化接口
        SFPlatform.getInstance().init((Activity) Utils.getContext(), new SFSDKListener() {

            @Override
            public void onInitSuccess() {
                ZLog.log("Sofish", "onInitSuccess：初始化完成");
                isInited = true;
                // Login starts automatically, so the game receives the result either from pushed
                // events or by calling loginAccount.
                SFPlatform.getInstance().login((Activity) Utils.getContext());
            }

            @Override
            public void onInitFailed(int code, String message) {
                ZLog.log("Sofish", "onInitFailed：" + code, message);
            }

            @Override
            public void onLoginSuccess(SFUser userInfo) {
                String json_string = new Gson().toJson(userInfo);
                // Stored before branching so SDKPlugin.loginAccount can hand it out even while the
                // link lookup below is still pending.
                loginString = json_string;
                // True means a session already completed and was not logged out, so this login
                // replaces it: the game gets onLoginReset and no link lookup runs.
                if (isLogin) {
                    ZLog.log("Sofish", "onLoginReset：");
                    KengSDKv2.callEvent("onLoginReset", json_string);
                    logined(userInfo);
                    SDKInit.loginError = false;
                } else {
                    ZLog.log("Sofish", "onLoginSuccess：", json_string);
                    // A first login asks for the linked platforms before the session is ready;
                    // isLogin is set only in this listener, on both success and failure.
                    SFPlatform.getInstance().linkDetails(new SFRequestResultListener<List<SFAccount>>() {
                        @Override
                        public void onSuccess(List<SFAccount> sfAccounts) {
                            String strPlat = "";
                            // 账号类型：1 游客，4 Facebook，2 邮箱，3 Google
                            for (SFAccount sfAccount : sfAccounts) {
                                // A separator goes before every entry except the first, so
                                // accounts of types 1 and 3 give "Visitor,Google"; an unrecognised
                                // type adds only its separator.
                                if (strPlat.length() > 0) strPlat += ",";
                                if (sfAccount.getAccountType() == 1) {
                                    strPlat += "Visitor";
                                } else if (sfAccount.getAccountType() == 4) {
                                    strPlat += "Facebook";
                                } else if (sfAccount.getAccountType() == 2) {
                                    strPlat += "Email";
                                } else if (sfAccount.getAccountType() == 3) {
                                    strPlat += "Google";
                                }
                            }
                            linkPlatfrom = strPlat;
                            ZLog.log("linkPlatfrom=", linkPlatfrom);
                            isLogin = true;
                            // onLoginSuccess is pushed only after an earlier attempt failed and
                            // loginAccount retried; otherwise the game fetches loginString through
                            // loginAccount.
                            if (SDKInit.loginError) KengSDKv2.callEvent("onLoginSuccess", loginString);
                            logined(userInfo);
                            SDKInit.loginError = false;

                        }

                        @Override
                        public void onFailed(int code, String message) {
                            ZLog.log("onLinkFailed:" + code, message);
                            // A failed lookup still completes the login, leaving linkPlatfrom as
                            // it was.
                            isLogin = true;
                            if (SDKInit.loginError) KengSDKv2.callEvent("onLoginSuccess", loginString);
                            logined(userInfo);
                            SDKInit.loginError = false;
                        }
                    });

                }
            }

            @Override
            public void onLoginFailed(int code, String message) {
                ZLog.log("Sofish", "onLoginFailed：" + code, message);
                KengSDKv2.callEvent("onLoginFail", code + ":" + message);
                // Makes the next loginAccount call start a fresh SDK login instead of asking the
                // game to wait.
                SDKInit.loginError = true;
            }

            @Override
            public void onLinkSuccess(SFUser userInfo) {
                ZLog.log("Sofish", "onLinkSuccess：", userInfo.getName(), userInfo.getLoginName(), userInfo.getRoleID(), userInfo.getUid(), userInfo.getToken());
                // Replaces the cached login JSON so later loginAccount calls return the linked
                // user.
                loginString = new Gson().toJson(userInfo);
            }

            @Override
            public void onLinkFailed(int code, String message) {
                ZLog.log("Sofish", "onLinkFailed：" + code, message);
            }

            @Override
            public void onPaymentSuccess(SFOrder order) {
                ZLog.log("Sofish", "onPaymentSuccess：", order.getCpOrderID(), order.getProductName(), order.getProductID());

                // On success the game only gets a "check" event with no payload; the pay listener
                // is called only on the failure path.
                KengSDKv2.callEvent("check", "");
                trackPaymentEvent("payment", order.getCpOrderID());

            }

            @Override
            public void onPaymentFailed(int code, String message) {
                ZLog.log("Sofish", "onPaymentFailed：" + code, message);
                // Uses the pay code SDKPay saved, so it refers to the most recent pay() call.
                KengSDKEvents._getPayListener().onPostPay(false, SDKPay.__payCode);
                trackPaymentEvent("payment_fail", SDKPay.__orderId);
            }

            @Override
            public void onExitGame() {
                ZLog.log("Sofish", "onExitGame");
            }

            @Override
            public void onLogout() {
                ZLog.log("Sofish", "onLogout");
                // With isLogin cleared, the next login success runs the first-login path again,
                // including the link lookup.
                KengSDKv2.callEvent("onLoginOut", "需要重置重新登陆");
                isLogin = false;
            }

            @Override
            public void onDeleted() {
                ZLog.log("Sofish", "onDeleted");
            }
        });

        // Localised product prices from the SDK are forwarded to the game as a JSON array.
        SFPlatform.getInstance().setLocaleCurrencyListener(new SFLocaleCurrencyListener() {
            @Override
            public void onLocaleCurrency(List<SFProductDetails> data) {
                String json_string = new Gson().toJson(data);
                ZLog.log("Sofish onLocaleCurrency", json_string);
                KengSDKv2.callEvent("onLocaleCurrency", json_string);
            }
        });
    }


    /**
     * Type 4 is reported as Facebook and 3 as Google; every other value, including 2, falls to the
     * guest string.
     */
    private void logined(SFUser sfUser) {
        if (sfUser.getAccountType() == 4) {
            KengSDKv2.callEvent("onLoginAccountType", "Facebook");
        } else if (sfUser.getAccountType() == 3) {
            KengSDKv2.callEvent("onLoginAccountType", "Google");
        } else {
            KengSDKv2.callEvent("onLoginAccountType", "游客");
        }
    }

    private void resetApp() {//重启App
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            Intent intent = Utils.getApplication().getPackageManager().getLaunchIntentForPackage(Utils.getApplication().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Utils.getApplication().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        System.exit(0);
    }


    /**
     * Wraps the order id in a one-field JSON object for the thinkingdata channel via SDKPlugin; a
     * put failure is only printed and the object is sent empty.
     */
    private void trackPaymentEvent(String event, String orderId) {
        JSONObject data = new JSONObject();
        try {
            data.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKPlugin.trackEventByJSONObject(event, data);
    }

}
