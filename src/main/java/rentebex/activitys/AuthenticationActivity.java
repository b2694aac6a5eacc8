/*
 * Runs before the game starts. It prepares a permission helper and, unless meta-data says
 * otherwise, the payment core. It then resets the game time and uses the anti-addiction state to
 * choose one of three paths: launch the game activity named in meta-data, show the privacy
 * agreement, or open the authentication dialog. Both outcomes of the game-time reset go to
 * authenticate(), so that decision always runs. Permission and activity results from the system
 * are passed on to the helper.
 */
package rentebex.activitys;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.dialog.Alert;
import rentebex.dialog.Authentication;
import rentebex.dialog.WebViewAlert;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.PermissionHelper;
import rentebex.handler.PermissionModel;
import rentebex.listeners.AlertCallListener;
import rentebex.listeners.AuthenticationListener;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;

public class AuthenticationActivity extends KengBaseActivity {

    /**
     * Created in onCreate. It is used later by the agreement's OK callback and by both result
     * callbacks, so those rely on onCreate having run first.
     */
    PermissionHelper myPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rentebex_authentication);

        Utils.init(this);
        // The helper manages only the network permission, with request code 102. The system result
        // for that code comes back through onRequestPermissionsResult below.
        myPermission = new PermissionHelper(this, new ArrayList<>(Collections.singletonList(new PermissionModel("网络请求", Manifest.permission.INTERNET,
                "为保障您正常使用游戏的服务，确保游戏服务功能的正常运行，我们需要您允许我们访问网络，使应用得到完整的游戏网络服务（不限于网络存档、网络下载）。", 102))));
        // 初始化支付核心
        if (!Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
            // The pay core is set up here only when KENGSDK_INIT_PAY_CORE is not "use". When it is
            // "use", openAuthentication skips the authentication dialog instead.
            KengSDK.getInstance();
            KengSDK.payHandler.init();
        }

        // authenticate() is called from both onSuccess and onError, so a failed reset still leads
        // to the authentication check.
        resetGameTime();

    }

    private void resetGameTime() {
        AddictionUtils.resetGameTime(false, new CommonCallListener() {
            @Override
            public void onSuccess() {
                authenticate();
            }

            @Override
            public void onError(int code, String error) {
                authenticate();
            }
        });

    }

    //********************************************************
    //-----------------------防沉迷模块----------------------
    //********************************************************
    protected void authenticate() {
        // A user who has already authenticated goes straight to the game if 18 or older. A minor
        // goes only if cheakCanPlay allows it. Otherwise the activity stays open and nothing more
        // happens in this method.
        Boolean isCanPlayGame = false;
        // 如果已经完成过认证，直接检查是否成年，成年的直接进入游戏
        if (AddictionUtils.isAuthenticate()) {
            if (AddictionUtils.getAuthenticationAge() >= 18) {
                isCanPlayGame = true;
            } else {
                // 未成年的直接判断本次是否可以继续玩
                isCanPlayGame = AddictionUtils.cheakCanPlay();
                if (!isCanPlayGame) {
                    return;
                }
            }
            // With third-party login configured, this flag is stored before the game activity is
            // launched.
            if (Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
                SharedObject.updateKey("needKengSdkLogin", 1);
            }
            // startGame already calls finish(), so this finish() and the one below repeat it.
            nextActivity();
            finish();
            return;
        }

        // 检查用户是否曾经同意过用户协议？
        if (AddictionUtils.isAgreeToPrivacyAgreement()) {
            // 点击跳转认证中心，往下走流程
        } else // 使用第三方登录界面时
            if (Utils.getMetaDataKey("USE_THIRD_PARTY_LOGINVIEW")!=null&&Utils.getMetaDataKey("USE_THIRD_PARTY_LOGINVIEW").equals("showlogin")) {
            // 点击跳转认证中心，往下走流程
            } else {
            // 显示用户协议，根据用户是否同意进行分支
            WebViewAlert.show("file:///android_asset/sxk_private.html", "游戏用户隐私协议", "同意", "不同意", new AlertCallListener() {
                @Override
                public Boolean onOk(Alert dialog) {
                    // 点击同意后，申请权限并记录已同意用户协议
                    myPermission.applyPermissionsByTips();
                    AddictionUtils.agreeToPrivacyAgreement();
                    return true;
                }

                @Override
                public Boolean onCannel(Alert dialog) {
                    // 不同意后，根据配置提示用户或直接退出游戏
                    openAuthentication(false);
                    return false;
                }
            });
            return;
        }

        // Reached when the agreement was accepted earlier, or when USE_THIRD_PARTY_LOGINVIEW is
        // "showlogin". The true argument takes the launch-or-dialog branch of openAuthentication.
        openAuthentication(true);
    }

    private void nextActivity() {
        startGame();
    }

    private void startGame() {
        // The launch marker is stored before the activity class named by KENG_ACTIVITY is started.
        SharedObject.updateKey("GameStartActivty",1);
        // 进入游戏
        Utils.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
        finish();
    }

    private void openAuthentication(Boolean isGotoAuthConfig) {
        // A declined agreement never reaches the launch code. The app either closes or shows a
        // notice, depending on AUTHENTICATION_EXIT.
        if (!isGotoAuthConfig) {
            
            if(Utils.getMetaDataKey("AUTHENTICATION_EXIT","unuse").equals("use")){
                Utils.close();
                return;
            }else{
                Alert.show("温馨提示", "请详细阅读并同意用户隐私协议，才能开始游戏哟。");
                return;
            }
        }

        // Either meta-data flag launches the game without the dialog. The dialog's guest and
        // authenticated outcomes both lead to the same launch.
        if (Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
            nextActivity();
            finish();
        } else if (Utils.getMetaDataKey("NOT_AUTO_AUTHENTICATION", "unuse").equals("use")) {
            nextActivity();
            finish();
        } else {
            new Authentication(new AuthenticationListener() {
                @Override
                public void onGuest() {
                    nextActivity();
                    finish();
                }

                @Override
                public void onAuthentication() {
                    nextActivity();
                    finish();
                }
            }).setSelectUserProtocol(isGotoAuthConfig);
        }

        // 初始化防沉迷功能
        ApplicationInitFactory.initAddictionApplictionInit(this);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myPermission.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        myPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
