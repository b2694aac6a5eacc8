/*
 * Launches the app through AppDriver, from the launcher to the game activity, and waits up to 30
 * seconds for the game's onLoginAccountType event. It then checks the reported account type and
 * the age icon on the startup page. Native graphics mode lets AppDriver draw real screenshots. The
 * start.log and start.linger system properties stream the log to standard output and keep the app
 * running for a while after the checks.
 */
package start;

import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import rentebex.baseframe.kengsdk.R;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher to the game: SDK started on the game activity, SF init and automatic login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launcherReachesTheGameAndItsLogin() throws Exception {
        // Boolean.getBoolean reads a system property, so the log goes to standard output only when
        // start.log is true.
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        AppDriver app = new AppDriver();
        assertTrue(app.run(() -> app.game != null && TestSupport.event(app.game.game, "onLoginAccountType") != null, 30000));
        assertEquals("游客", TestSupport.event(app.game.game, "onLoginAccountType"));
        ImageView age = app.first.findViewById(R.id.kengsdk_age); // KENGSDK_AGE_ICON=12
        // The startup page's age icon must be built from the kengsdk_12 drawable.
        assertEquals(R.drawable.kengsdk_12, shadowOf(age.getDrawable()).getCreatedFromResId());
        // until with a condition that never holds simply waits start.linger milliseconds, or 0
        // when the property is not set.
        TestSupport.until(() -> false, Long.getLong("start.linger", 0));
    }
}
