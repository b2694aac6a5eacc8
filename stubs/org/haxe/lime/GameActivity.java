// Stand-in for the lime engine's generated game activity: it creates the KengSDKv2 extension, hands it the game's
// callback object and forwards the activity's lifecycle to it.
package org.haxe.lime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.haxe.extension.Extension;
import org.haxe.extension.KengSDKv2;

public class GameActivity extends Activity {
    /** The game's callback object. */
    public final HaxeObject game = new HaxeObject();
    private Extension extension;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extension.mainActivity = this;
        // Only this one extension is created and gets the lifecycle calls below, while lime's own
        // activity builds each extension the project lists and forwards every call to all of them.
        extension = new KengSDKv2();
        KengSDKv2.setCallback(game);
        extension.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        extension.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        extension.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        extension.onResume();
    }

    @Override
    protected void onPause() {
        extension.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        extension.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        extension.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        extension.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (extension.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (extension.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
