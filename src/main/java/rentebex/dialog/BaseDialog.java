/*
 * Base for the SDK's dialogs. builder measures the screen, inflates the given layout into
 * currentView, wraps it in a non-cancelable Dialog and shows it. show hides the navigation bar,
 * reapplies immersive flags on each system UI visibility change, and sizes the content before
 * display. The find helpers cast views looked up in currentView, so builder must run before any of
 * them. dismiss closes the dialog and drops the reference.
 */
package rentebex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.Utils;

public class BaseDialog {
    /**
     * Null until builder runs; every find helper reads from it.
     */
    protected View currentView;
    protected int widthPixels = 0;
    protected int heightPixels = 0;
    private Dialog dialog;

    /**
     * Screen size is captured only here, so a later rotation does not update widthPixels or
     * heightPixels.
     */
    protected BaseDialog builder(int layoutId) {
        WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        currentView = LayoutInflater.from(Utils.getContext()).inflate(layoutId, null);
        dialog = new Dialog(Utils.getContext(), R.style.AlertDialogStyle);
        // Non-cancelable: the back key and outside touches do not close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.setContentView(currentView);
        show();
        return this;
    }

    protected void show()
    {
        // Returns without showing when the activity is destroyed; the dialog stays built but never
        // appears. The cast requires the context to be an Activity.
        if(Utils.isDestroy((Activity) Utils.getContext()))
        {
            return;
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide navigation bar.
        // The listener resets the flags on every visibility change, so bars revealed by the user
        // are hidden again.
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    public void onSystemUiVisibilityChange(int visibility) {
                        // immersive full screen flags, sticky from API 19 on
                        int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
                    }
                });

        // The width is 85% of the height in landscape or of the width in portrait. For example, a
        // 1920x1080 landscape screen gives 1080 * 0.85 = 918 px, and the height wraps the content.
        if (Utils.getIsLandScape()) { //横屏
            currentView.setLayoutParams(new FrameLayout.LayoutParams((int) (heightPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else { //竖屏
            currentView.setLayoutParams(new FrameLayout.LayoutParams((int) (widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
    }

    public Button findButtonById(int id) {
        // Each helper returns null for an id that is absent from currentView, and throws
        // ClassCastException if the view is of another type.
        return (Button) findViewById(id);
    }

    public View findViewById(int id) {
        return this.currentView.findViewById(id);
    }

    public ViewGroup findViewGroupById(int id) {
        return (ViewGroup) findViewById(id);
    }

    public CheckBox findCheckBoxById(int id) {
        return (CheckBox) findViewById(id);
    }

    public ScrollView findScrollViewById(int id) {
        return (ScrollView) findViewById(id);
    }

    public WebView findWebViewById(int id) {
        return (WebView) findViewById(id);
    }

    public TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }
    public ListView findListViewById(int id){return (ListView)findViewById(id);}
    public EditText findEditTextById(int id){return (EditText)findViewById(id);}

    /**
     * A second call does nothing because the dialog reference is nulled. show must not run after
     * this, since it uses the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog= null;
        }
    }
}
