package rentebex.handler;

import android.content.Intent;

import java.util.ArrayList;

import rentebex.interfaces.ActivityLifeCycle;

/**
 * 游戏 Activity 的生命周期转发给所有已注册的模块
 */
public class ActivityLifeCycleHandler {
    private static ActivityLifeCycleHandler mHandler;
    private final ArrayList<ActivityLifeCycle> lifeCycles = new ArrayList<ActivityLifeCycle>();

    public static ActivityLifeCycleHandler getInstance() {
        if (mHandler == null) {
            mHandler = new ActivityLifeCycleHandler();
        }
        return mHandler;
    }

    public void addActivityLifeCycle(ActivityLifeCycle l) {
        if (l != null && !lifeCycles.contains(l)) lifeCycles.add(l);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onNewIntent(Intent intent) {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onNewIntent(intent);
    }

    public void onStart() {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onStart();
    }

    public void onResume() {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onResume();
    }

    public void onPause() {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onPause();
    }

    public void onRestart() {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onRestart();
    }

    public void onStop() {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onStop();
    }

    public void onDestroy() {
        for (ActivityLifeCycle l : new ArrayList<ActivityLifeCycle>(lifeCycles)) l.onDestroy();
    }
}
