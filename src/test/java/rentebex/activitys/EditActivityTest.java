/*
 * Checks the text-entry screen that KengSDKv2.showEditView opens: the hint becomes its starting
 * text, typing is cut to the given limit, and a tap on the backdrop sends the text, then a close
 * event, to the game object before the screen finishes.
 */
package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.haxe.extension.KengSDKv2;
import org.haxe.lime.GameActivity;
import org.haxe.lime.HaxeObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import rentebex.baseframe.kengsdk.R;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The game's opener: hint as starting text, input cut to the limit (0 = 120), a tap outside hands the text and the close to the game. */
    @Test
    public void typedTextAndCloseReachTheGameOnTapOutside() throws Exception {
        // A game activity is built first so that its game object records the calls sent to the
        // game.
        HaxeObject game = Robolectric.buildActivity(GameActivity.class).setup().get().game;
        KengSDKv2.showEditView("昵称", 8);
        EditActivity activity = (EditActivity) TestSupport.nextActivity();
        EditText edit = activity.findViewById(R.id.rentebex_editview);
        assertEquals("昵称", edit.getText().toString());
        edit.getText().append("勇者小明abcd");
        // With a limit of 8, the 2-character hint plus 8 appended characters makes 10, so only the
        // first 6 appended survive.
        assertEquals("昵称勇者小明ab", edit.getText().toString());
        edit.setText("勇者小明");

        activity.findViewById(R.id.rentebex_editactivityview).performClick();
        // Only the last two recorded calls are checked; element 0 of each is skipped, so the
        // comparison covers the method name and its JSON argument.
        List<String[]> calls = game.calls.subList(game.calls.size() - 2, game.calls.size());
        assertEquals("[getText, {\"text\":\"勇者小明\"}]", Arrays.toString(Arrays.copyOfRange(calls.get(0), 1, 3)));
        assertEquals("[onClose, {\"type\":\"edit\"}]", Arrays.toString(Arrays.copyOfRange(calls.get(1), 1, 3)));
        assertTrue(activity.isFinishing());

        // A limit of 0 falls back to 120, so 130 appended characters are cut to 120.
        KengSDKv2.showEditView("", 0);
        EditText free = TestSupport.nextActivity().findViewById(R.id.rentebex_editview);
        free.getText().append(new String(new char[130]).replace('\0', 'x'));
        assertEquals(120, free.getText().length());
    }
}
