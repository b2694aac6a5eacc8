/*
 * Engine extension tied to the game's main activity: onCreate sets up Utils, the init factory, the
 * plugin and publicize handlers, the KengSDK singleton and its pay handler, and each lifecycle
 * callback is passed on to ActivityLifeCycleHandler. Events reach the game through one HaxeObject
 * given to setCallback, and callEvent delivers them on the main thread. Before starting their
 * screens, the two show methods store their listeners and settings in static fields of KengSDK and
 * Utils.
 */
package org.haxe.extension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.haxe.lime.HaxeObject;

import rentebex.activitys.EditActivity;
import rentebex.activitys.FloatView;
import rentebex.activitys.WebViewActivity;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.utils.KSDK;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 引擎扩展：在游戏 Activity 上启动 SDK，转发生命周期，回调游戏
 */
public class KengSDKv2 extends Extension {
    /**
     * Set by the game; until it is set, callEvent drops each event with a warning.
     */
    private static HaxeObject callback;

    public static void setCallback(HaxeObject object) {
        callback = object;
    }

    public static void callEvent(final String event, final String data) {
        if (callback == null) {
            ZLog.warring("KengSDKv2未设置回调：" + event, data);
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                callback.call2("event", event, data);
            }
        };
        // The game is always called on the main thread: directly when already there, otherwise
        // posted through a new main-looper Handler, so callEvent then returns before the game sees
        // the event.
        if (Looper.myLooper() == Looper.getMainLooper()) run.run();
        else new Handler(Looper.getMainLooper()).post(run);
    }

    /** Opens the text input screen: the game gets getText {"text":...}, then onClose {"type":"edit"}. */
    public static void showEditView(String hintText, int wordNumber) {
        KengSDK.mHintText = hintText;
        KengSDK.mWordNumber = wordNumber;
        KengSDK.mEditTextListener = KengSDKEvents._getEditTextListener();
        KengSDK.mCmmonCloseListener = KengSDKEvents._getEditCloseListener();
        // The context from Utils is cast to Activity; a context that is not an Activity throws
        // ClassCastException here.
        Activity activity = (Activity) Utils.getContext();
        activity.startActivity(new Intent(activity, EditActivity.class));
    }

    /** Opens the web page screen; its close button gives the game onSuccess {"type":"web"}. */
    public static void showWebView(String url, int color) {
        Utils.commonCallListener = KengSDKEvents._getCommonCallListener("web");
        Activity activity = (Activity) Utils.getContext();
        // The url and the color value travel as intent extras named "url" and "color".
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", url).putExtra("color", color));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = Extension.mainActivity;
        Utils.init(activity);
        ApplicationInitFactory.initActivity(activity);
        PluginHandler.getInstance().init();
        PublicizesHandler.getInstance().init();
        KengSDK.getInstance();
        KengSDK.payHandler.init();
        // The floating view is made only when KSDK.isDebug is set.
        if (KSDK.isDebug) {
            KengSDK.floatview1 = new FloatView(activity, 0, 300);
        }
    }

    @Override
    public void onStart() {
        // Each lifecycle hook forwards the same call to the ActivityLifeCycleHandler singleton and
        // does no work of its own.
        ActivityLifeCycleHandler.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        ActivityLifeCycleHandler.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        ActivityLifeCycleHandler.getInstance().onResume();
    }

    @Override
    public void onPause() {
        ActivityLifeCycleHandler.getInstance().onPause();
    }

    @Override
    public void onStop() {
        ActivityLifeCycleHandler.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        ActivityLifeCycleHandler.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        ActivityLifeCycleHandler.getInstance().onNewIntent(intent);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityLifeCycleHandler.getInstance().onActivityResult(requestCode, resultCode, data);
        // Returns true whatever ActivityLifeCycleHandler did with the result.
        return true;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityLifeCycleHandler.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        return true;
    }
}
