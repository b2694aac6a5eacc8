package rentebex.modules;

import android.app.Activity;

/**
 * Also set up on the game activity.
 */
public abstract class ActivitysInit extends ApplicationInit {
    public void onActivitysInit(Activity activity) {
    }
}
