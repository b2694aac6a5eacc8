/*
 * Mirrors the host Activity's callbacks, including activity results, permission results and new
 * intents, for modules that implement it.
 */
package rentebex.interfaces;

import android.content.Intent;

/**
 * Host activity lifecycle, passed on by ActivityLifeCycleHandler.
 */
public interface ActivityLifeCycle {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();

    void onPause();

    void onRestart();

    void onStop();

    void onDestroy();
}
