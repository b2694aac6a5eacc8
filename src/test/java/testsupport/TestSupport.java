package testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.haxe.extension.KengSDKv2;
import org.haxe.lime.HaxeObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server, running the main looper until something holds, the game's events. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the stand-in server (idempotent); call it from a @BeforeClass so it runs before the Application.
     * Waits while another test run on this machine holds the port.
     */
    public static void startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                server.StandInServer.start();
                return;
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Runs the main looper, letting simulated time pass, until cond holds; false when timeoutMs (real time) ran out. */
    public static boolean until(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Hands the SDK a fresh game callback object, as the game does, and returns it. */
    public static HaxeObject game() {
        HaxeObject game = new HaxeObject();
        KengSDKv2.setCallback(game);
        return game;
    }

    /** The data of the last event with this name that the game received, or null. */
    public static String event(HaxeObject game, String name) {
        synchronized (game.calls) {
            for (int i = game.calls.size() - 1; i >= 0; i--) {
                if (game.calls.get(i)[1].equals(name)) return game.calls.get(i)[2];
            }
        }
        return null;
    }

    /** Waits until the game received the event, and returns its data (null on timeout). */
    public static String awaitEvent(HaxeObject game, String name, long timeoutMs) {
        until(() -> event(game, name) != null, timeoutMs);
        return event(game, name);
    }

    /** The latest dialog if it is showing, else null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Builds and shows the next activity that the app started, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity nextActivity() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
