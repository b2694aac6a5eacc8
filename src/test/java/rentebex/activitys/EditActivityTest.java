package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Hint as starting text, input cut to mWordNumber (0 = 120), a tap outside hands the text back and closes. */
    @Test
    public void typedTextReachesTheListenerOnTapOutside() {
        final List<String> got = new ArrayList<String>();
        KengSDK.mHintText = "名字";
        KengSDK.mWordNumber = 5;
        KengSDK.mEditTextListener = text -> got.add(text);
        KengSDK.mCmmonCloseListener = () -> got.add("closed");
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.rentebex_editview);
        assertEquals("名字", edit.getText().toString());
        edit.getText().append("abcdefg");
        assertEquals("名字abc", edit.getText().toString());

        activity.findViewById(R.id.rentebex_editactivityview).performClick();
        assertEquals("[名字abc, closed]", got.toString());
        assertTrue(activity.isFinishing());

        KengSDK.mHintText = "";
        KengSDK.mWordNumber = 0;
        EditText free = Robolectric.buildActivity(EditActivity.class).setup().get().findViewById(R.id.rentebex_editview);
        free.getText().append(new String(new char[130]).replace('\0', 'x'));
        assertEquals(120, free.getText().length());
    }
}
