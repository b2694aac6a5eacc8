/*
 * Drives the app from its launcher intent by polling step() until the caller's condition holds.
 * Each poll answers the topmost dialog once it has stayed on top for five polls, grants and
 * reports any new permission request from the current activity, and switches to any newly started
 * activity. show() and screenshot() keep current and game up to date and save every screen and
 * answered dialog as a numbered PNG. The handled-state fields keep the same dialog or permission
 * request from being acted on twice in a row.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.haxe.lime.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import rentebex.activitys.StartupPageActivity;
import rentebex.baseframe.kengsdk.R;
import testsupport.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android and a user would: the launcher intent, then each prompt answered (privacy prompt and
 * agreement ticked and accepted, permissions granted, the real-name form filled with an adult's ID), each new screen
 * and dialog saved as a PNG under target/screens. Used by the start command and by the start test.
 */
public class AppDriver {
    /**
     * first is the startup activity, which callers use to inspect its views; current is the
     * activity whose permission requests are answered.
     */
    public Activity first, current;
    public GameActivity game;
    /**
     * lastDialog is the dialog answered last; seenDialog and seenFor count how many polls in a row
     * found the same topmost dialog.
     */
    private Dialog lastDialog, seenDialog;
    private int seenFor;
    private ShadowActivity.PermissionsRequest lastPermissions;
    /**
     * Counts screenshots so that file names are numbered in the order they were taken.
     */
    private int shots;

    /** Launches the app and answers prompts until done() holds or timeoutMs of real time ran out. */
    public boolean run(java.util.function.BooleanSupplier done, long timeoutMs) throws Exception {
        // The intent names StartupPageActivity explicitly, with the launcher action and category,
        // so the activity gets the same intent a launch from the home screen would give it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartupPageActivity.class.getName());
        show(first = Robolectric.buildActivity(StartupPageActivity.class, launch).setup().get());
        // step() always returns true and runs first because of the short-circuit &&, so it runs on
        // every poll and done alone ends the wait.
        return TestSupport.until(() -> step() && done.getAsBoolean(), timeoutMs);
    }

    private boolean step() {
        try {
            Dialog d = TestSupport.dialog();
            // The count restarts at 0 whenever the topmost dialog changes.
            seenFor = d == seenDialog ? seenFor + 1 : 0;
            seenDialog = d;
            // Waiting five polls lets a dialog settle first, and lastDialog keeps the same dialog
            // from being answered again on the next polls.
            if (d != null && d != lastDialog && seenFor >= 5) { // a user reads the topmost dialog first
                lastDialog = d;
                screenshot(d.getWindow().getDecorView(), "dialog");
                answer(d);
            }
            ShadowActivity.PermissionsRequest p = shadowOf(current).getLastRequestedPermission();
            if (p != null && p != lastPermissions) {
                lastPermissions = p;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p.requestedPermissions);
                // The result array is all zeros, the value of PackageManager.PERMISSION_GRANTED,
                // because new int[] starts filled with 0.
                current.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]);
            }
            Activity next = TestSupport.nextActivity();
            if (next != null) show(next);
            return true;
        } catch (Exception e) {
            // Checked exceptions are wrapped because a BooleanSupplier cannot throw them.
            throw new RuntimeException(e);
        }
    }

    private void answer(Dialog d) {
        // Only the real-name dialog has the ID field; the number given is an adult's, born on 31
        // December 1949, with X as its check digit.
        EditText id = d.findViewById(R.id.authid_edit);
        if (id != null) {
            id.setText("11010519491231002X");
            ((EditText) d.findViewById(R.id.authname_edit)).setText("张三");
        }
        CheckBox agree = d.findViewById(R.id.cheakbox);
        if (agree != null) agree.setChecked(true);
        View ok = d.findViewById(R.id.close);
        // Dialogs without the close view fall back to the view with the id of the standard
        // positive button.
        if (ok == null) ok = d.findViewById(android.R.id.button1);
        // A button that is not visible is left alone.
        if (ok != null && ok.getVisibility() == View.VISIBLE) ok.performClick();
    }

    private void show(Activity activity) {
        current = activity;
        // game is kept once the game activity appears, so a caller's done condition can test it.
        if (activity instanceof GameActivity) game = (GameActivity) activity;
        System.out.println("screen " + activity.getClass().getName());
        screenshot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void screenshot(View view, String name) {
        try {
            // A view that has not been laid out has zero size, so 480 by 800 is used instead.
            int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Names start with a two-digit running number, so the files sort in the order they
            // were taken.
            File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // A failed screenshot is only printed, so it never stops the run.
            System.out.println("screenshot " + name + " failed: " + e);
        }
    }
}
