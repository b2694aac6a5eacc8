/*
 * Runs the launch screen. It sets the age-rating icon from manifest metadata. On Android 6.0 and
 * above it then gates start-up behind the privacy-agreement dialog and the network permission
 * request, unless DISABLE_PRIVACY_PROTOCOL is "use". Every accepting route ends in initApp, which
 * loads pay codes, runs the addiction setup, and shows either the start plugin's page or a
 * three-second pause before the start ad. Whether the ad succeeds or fails, startIntroductoryPages
 * finishes this activity and opens either the activity named in KENG_ACTIVITY or
 * AuthenticationActivity. Permission results are forwarded to the PermissionHelper so it can fire
 * its listener.
 */
package rentebex.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayCodeConfig;
import rentebex.core.KengSDK;
import rentebex.dialog.Alert;
import rentebex.dialog.PermissionPrompt;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.PermissionHelper;
import rentebex.handler.PermissionModel;
import rentebex.handler.StartAdHandler;
import rentebex.listeners.AlertCallListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.CommonCloseListener;
import rentebex.modules.StartInit;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 启动页
 */
public class StartupPageActivity extends KengBaseActivity {
    /**
     * Created only on the Android 6.0+ privacy path and null otherwise, which the two result
     * callbacks check before forwarding.
     */
    PermissionHelper myPermission;
    /**
     * Bound to the thread that constructs the activity; it carries the three-second fallback delay
     * and is cleared in onDestroy.
     */
    private final Handler handler = new Handler();

    /**
     * Only applied on Android 5.0 and above, where Window.setStatusBarColor exists; on older
     * versions the call does nothing.
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(statusColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_start_vertical);
        // The metadata value "use" hides the age icon; any other value, or no key (default
        // "unuse"), keeps it.
        if (Utils.getMetaDataKey("GONE_KENGSDK_AGE_ICON","unuse").equals("use")){
            findViewById(R.id.kengsdk_age).setVisibility(View.GONE);
        }
        // Picks the icon for "8", "12" or "16". Any other value logs an error and keeps the
        // layout's image, and a missing key leaves the view untouched.
        String age = Utils.getMetaDataKey("KENGSDK_AGE_ICON");
        if(age != null){
            switch(age){
                case "8":
                    ((ImageView) findViewById(R.id.kengsdk_age)).setImageResource(R.drawable.kengsdk_8);
                    break;
                case "12":
                    ((ImageView) findViewById(R.id.kengsdk_age)).setImageResource(R.drawable.kengsdk_12);
                    break;
                case "16":
                    ((ImageView) findViewById(R.id.kengsdk_age)).setImageResource(R.drawable.kengsdk_16);
                    break;
                default:
                    ZLog.error("KENGSDK_AGE_ICON的有效值为6、12、16");
                    break;
            }
        }
        // Runs before the Utils calls below, including the Utils.getContext() cast to Activity on
        // the status-bar line.
        Utils.init(this);
        hideBottomUIMenu();//隐藏虚拟按键
        // 0xFFFFFFFF is opaque white in ARGB.
        setStatusBarColor((Activity) Utils.getContext(), 0xFFFFFFFF);//修改状态栏颜色
        Utils.initStartIntent(this.getIntent());//得到启动参数
        // Below Android 6.0 permissions are granted at install, so the app starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Utils.getMetaDataKey("DISABLE_PRIVACY_PROTOCOL","unuse").equals("use")) {
                ZLog.log("请求获取基础权限！");
                ArrayList<PermissionModel> permissionModelList = new ArrayList<>();
                permissionModelList.add(
                        new PermissionModel(
                                "网络请求",
                                Manifest.permission.INTERNET,
                                "为保障您正常使用游戏的服务，确保游戏服务功能的正常运行，我们需要您允许我们访问网络，使应用得到完整的游戏网络服务（不限于网络存档、网络下载）。",
                                102
                        ));
                // The listener set next is the permission path's way into initApp once the helper
                // reports every permission applied.
                myPermission = new PermissionHelper(this, permissionModelList);
                myPermission.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
                    @Override
                    public void onAfterApplyAllPermission() {
                        ZLog.log("权限已应用！");
                        initApp();
                    }
                });
                //判断是否已经同意了隐私协议
                if (AddictionUtils.isAgreeToPrivacyAgreement()) {
                    if (!myPermission.isAllRequestedPermissionGranted()) {
                        ZLog.log("正在申请基本权限！");
                        myPermission.applyPermissionsByTips();
                    } else {
                        ZLog.log("已获得基本权限！");
                        initApp();
                    }
                } else {
                    //展示隐私协议对话框
                    new PermissionPrompt(new AlertCallListener() {
                        @Override
                        public Boolean onOk(Alert alert) {
                            if (!myPermission.isAllRequestedPermissionGranted()) {
                                ZLog.log("正在申请基本权限！");
                                myPermission.applyPermissionsByTips();
                            } else {
                                ZLog.log("已获得基本权限！");
                                initApp();
                            }
                            AddictionUtils.agreeToPrivacyAgreement();
                            return true;
                        }

                        @Override
                        public Boolean onCannel(Alert alert) {
                            Utils.close();
                            return false;
                        }
                    });
                }
            }else {
                initApp();
            }
        }else{
            initApp();
        }
        // Runs on every launch after whichever path above was taken, so initApp may already have
        // run by this point.
        SharedObject.updateKey("k_click_Notice","unclick");
    }

    public void getData() {
        PayCodeConfig.getPayCodeData();
    }

    /**
     * Reached from onCreate, from the permission listener or from the dialog's accept button; the
     * permission check only runs on Android 6.0+.
     */
    public void initApp() {
        ZLog.log("initApp");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//检测权限
            checkPermiss();
        }
        getData();
        ApplicationInitFactory.initAddictionApplictionInit(this);//实名认证相关配置
        // A start plugin shows its own page and calls back when closed; without one, a
        // three-second delay stands in. Either way showStartAd follows.
        StartInit startInit=KengSDK.getInstance().getPlugin().getStartPlugin();
        if (startInit!=null){
            startInit.onStartShow(new CommonCloseListener() {
                @Override
                public void onClose() {
                    ZLog.log("启动页关闭");
                    showStartAd();
                }
            });
        }else {
            // Posted on the field handler so onDestroy can cancel it if the activity goes away
            // first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZLog.log("启动页关闭");
                    showStartAd();
                }
            }, 3 * 1000);
        }
    }

    /**
     * Only does work when KSDK.isDebug is set. It reads the requested permissions from the package
     * info and logs the package name, or logs that the list could not be read when it is null.
     */
    private void checkPermiss() {
        if (KSDK.isDebug){
            PackageManager packageManager = this.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                Log.i("name", packageInfo.packageName);
                if (requestedPermissions != null) {
                    int count = requestedPermissions.length;
                    for (int i = 0; i < count; i++) {
                    }
                    return;
                }
                ZLog.log("权限配置[无法读取]");
                return;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void showStartAd() {
        ZLog.log("开屏广告调起展示");
        // Both outcomes continue to startIntroductoryPages, so a failed ad never blocks start-up.
        StartAdHandler.getInstance().requestOtherStartAd(new CommonCallListener() {
            @Override
            public void onSuccess() {
                ZLog.log("广告调起展示成功");
                startIntroductoryPages();
            }

            @Override
            public void onError(int code, String msg) {
                ZLog.log("广告调起展示失败，错误代码："+code+"，错误信息："+msg);
                startIntroductoryPages();
            }
        });
    }

    /**
     * 进入流程页
     */
    public void startIntroductoryPages() {
        // Finished first so that pressing back from the next screen does not return to this launch
        // page.
        finish();
        // With KENGSDK_UN_AUTHENTICATION set to "use", authentication is skipped and the activity
        // class named in KENG_ACTIVITY is launched; otherwise AuthenticationActivity comes next.
        if (Utils.getMetaDataKey("KENGSDK_UN_AUTHENTICATION","unuse").equals("use")) {
            String clsName=Utils.getMetaDataKey("KENG_ACTIVITY");
            Utils.runActivity(clsName);
        } else {
            Intent mainIntent = new Intent(this, AuthenticationActivity.class);
            safedk_StartupPageActivity_startActivity(this, mainIntent);
        }
        ((Activity) Utils.getContext()).overridePendingTransition(R.anim.alpha_anim_in, R.anim.alpha_anim);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending three-second runnable so showStartAd cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent iData) {
        super.onActivityResult(requestCode, resultCode, iData);
        //处理用户申请权限返回的数据
        if (myPermission != null) {
            // Forwarded only when the privacy path created the helper, since myPermission stays
            // null on the other paths.
            myPermission.onActivityResult(requestCode, resultCode, iData);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //处理权限申请的返回值
        //通过PermissionHelper的isAllRequestedPermissionGranted()返回判断是否已经获取了所有的权限请求
        if (myPermission != null) {
            myPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Wraps startActivity with a log line and returns without launching anything when the intent
     * is null.
     */
    public static void safedk_StartupPageActivity_startActivity(StartupPageActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lzygame/activitys/StartupPageActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
