package rentebex.modules;

import android.app.Activity;

/**
 * Also gets the real-name / anti-addiction setup.
 */
public abstract class AntiApplictionInit extends ActivitysInit {
    public void onAddictionApplictionInit(Activity activity) {
    }
}
