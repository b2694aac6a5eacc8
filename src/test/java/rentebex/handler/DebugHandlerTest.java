/*
 * Checks that debug mode, stored in SharedObject before KSDK.init, puts a float button on the game
 * activity, and that clicking it opens a dialog listing modules, pay codes and ad positions. The
 * test waits for plans and pay codes to load from the test server before clicking, because the
 * dialog lists only what has arrived. text() then gathers all the text in the dialog's view tree
 * for the checks.
 */
package rentebex.handler;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.haxe.lime.GameActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayCodeConfig;
import rentebex.core.KengSDK;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DebugHandlerTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** In debug mode the game screen gets the float button; it lists modules, pay codes and ad positions. */
    @Test
    public void floatButtonShowsTheDebugTools() throws Exception {
        // The debug key must be stored before KSDK.init reads it, or no float view is created.
        SharedObject.updateKey("debug", "true");
        KSDK.init();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertNotNull(KengSDK.floatview1.getParent());
        PayCodeConfig.getPayCodeData(); // as the startup page does
        // Both data sets load asynchronously; without this wait the dialog could open before the
        // banner position and pay code 1002 are known.
        assertTrue(TestSupport.until(() -> PublicizesHandler.getInstance().plans.getPointConfig("banner") != null
                && !PayHandler.getInstance().payCodes.getPayCodeArrayList().isEmpty(), 10000));

        KengSDK.floatview1.findViewById(R.id.rentebex_float_icon).performClick();
        Dialog dialog = TestSupport.dialog();
        String text = text(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("调试工具"));
        assertTrue(text, text.contains("solib"));
        assertTrue(text, text.contains("sofish"));
        assertTrue(text, text.contains("1002"));
        assertTrue(text, text.contains("广告位:video_reward"));
        assertTrue(text, text.contains("广告位:banner"));
    }

    /**
     * Walks the view tree depth first: each TextView adds its text and a newline, buttons included
     * since they extend TextView, while other leaf views add nothing.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
