/*
 * Walks a list of permissions one at a time, with the field index as cursor. applyNext skips those
 * already granted and requests the next one. The host Activity must forward
 * onRequestPermissionsResult and onActivityResult here. A denial shows the model's explanation
 * with a settings option, and either choice moves on. Once the cursor passes the end, the listener
 * fires, whether or not every permission was granted.
 */
package rentebex.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

import rentebex.dialog.Alert;
import rentebex.listeners.AlertCallListener;
import rentebex.utils.ZLog;

/**
 * 运行时权限：逐个申请，被拒绝时提示说明（可去设置页），全部处理完后回调
 */
public class PermissionHelper {
    private static final int SETTINGS_CODE = 1001;

    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission();
    }

    private final Activity activity;
    private final ArrayList<PermissionModel> models;
    private OnApplyPermissionListener listener;
    private int index;

    public PermissionHelper(Activity activity, ArrayList<PermissionModel> models) {
        this.activity = activity;
        this.models = models;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener l) {
        listener = l;
    }

    private boolean isGranted(PermissionModel model) {
        // Below Android M permissions are granted at install, so every model counts as granted
        // there and requestPermissions is never reached.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(model.permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAllRequestedPermissionGranted() {
        for (PermissionModel model : models) {
            if (!isGranted(model)) return false;
        }
        return true;
    }

    public void applyPermissionsByTips() {
        index = 0;
        applyNext();
    }

    private void applyNext() {
        while (index < models.size() && isGranted(models.get(index))) index++;
        if (index >= models.size()) {
            if (listener != null) listener.onAfterApplyAllPermission();
            return;
        }
        PermissionModel model = models.get(index);
        ZLog.log("申请权限：" + model.name, model.permission);
        activity.requestPermissions(new String[]{model.permission}, model.requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for another request code, or results arriving after the list is done, are
        // ignored, so request codes need to differ between models.
        if (index >= models.size() || models.get(index).requestCode != requestCode) return;
        // The cursor moves past the answered model before any dialog, so a denied permission is
        // not requested again in this round, even after returning from settings.
        final PermissionModel model = models.get(index++);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyNext();
            return;
        }
        Alert.show("权限申请", model.explain, "去设置", "取消", new AlertCallListener() {
            @Override
            public Boolean onOk(Alert alert) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, SETTINGS_CODE);
                return true;
            }

            @Override
            public Boolean onCannel(Alert alert) {
                applyNext();
                return true;
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SETTINGS_CODE) applyNext();
    }
}
