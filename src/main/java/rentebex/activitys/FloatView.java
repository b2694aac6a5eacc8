/*
 * A small button view placed directly in the window manager at the top-right of the screen.
 * Tapping it opens the debug tools. The constructor inflates the button and attaches the view when
 * KengSDK has no float view stored.
 */
package rentebex.activitys;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.handler.DebugHandler;

public class FloatView extends RelativeLayout {

    private WindowManager windowManager;
    private android.view.WindowManager.LayoutParams wmParams;
    private final Button mFloatIcon;

    public FloatView(Activity activity, int x, int y) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.rentebex_floatview, this);
        mFloatIcon = (Button) findViewById(R.id.rentebex_float_icon);
        // Both checks can call addFloatView. After the first call attaches the view, getParent()
        // is non-null, so the second call returns early.
        if (KengSDK.floatview1 == null) {
            addFloatView(activity, x, y);
        }
        if (KengSDK.floatview2 == null) {
            addFloatView(activity, x, y);
        }
    }

    public void addFloatView(Activity activity, int x, int y) {

        // Stops the same view from being added to the window twice.
        if (mFloatIcon == null || this.getParent() != null) {
            return;
        }
        mFloatIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugHandler.showDebugTools();
                }
            });
        windowManager = (WindowManager)activity.getSystemService(activity.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // A non-focusable window leaves key input to the activity underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.width = 220;
        wmParams.height = 120;
        // With TOP|RIGHT gravity, x is measured from the right edge and y from the top.
        wmParams.y = y;
        wmParams.x = x;
        windowManager.addView(this, wmParams);
    }
}
