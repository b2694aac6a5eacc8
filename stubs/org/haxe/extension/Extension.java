// Stand-in for the lime engine's org.haxe.extension.Extension: the base of engine extensions, with the game activity
// and no-op lifecycle hooks that the game activity forwards.
package org.haxe.extension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Extension {
    public static Activity mainActivity;

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return true;
    }
}
