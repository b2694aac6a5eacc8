/*
 * Opens the announcement screen after building the startup page. It checks that the list loaded
 * from the server shows its first entry at once as plain text. Tapping the second row then
 * switches the view to HTML in a web view, stores a click flag and swaps the row's read marker for
 * another drawable.
 */
package rentebex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.SharedObject;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The list comes from the server; the first entry shows at once; tapping a row shows it and marks it read. */
    @Test
    public void listsAnnouncementsAndShowsTheTappedOne() throws Exception {
        Robolectric.buildActivity(StartupPageActivity.class).setup();
        NoticeActivity.show();
        Activity notice = TestSupport.nextActivity();
        assertTrue(notice instanceof NoticeActivity);
        ListView list = notice.findViewById(R.id.notice_listview);
        // The adapter is set only after the server answers, so the test polls for it;
        // populateItems then makes Robolectric build the row views that getChildCount and
        // getChildAt read.
        assertTrue(TestSupport.until(() -> list.getAdapter() != null, 10000));
        shadowOf(list).populateItems();
        TextView title = notice.findViewById(R.id.notice_textview);
        TextView content = notice.findViewById(R.id.notice_textcontent);
        WebView web = notice.findViewById(R.id.webview);
        assertEquals(2, list.getChildCount());
        assertEquals("欢迎来到游戏", title.getText().toString());
        assertEquals("欢迎来到游戏，祝您游戏愉快！", content.getText().toString());
        // A plain-text entry is shown in the content TextView, with the web view hidden.
        assertEquals(View.GONE, web.getVisibility());
        View row = list.getChildAt(1);
        // An unread row's marker is a flat ColorDrawable; after the tap below it becomes a
        // GradientDrawable.
        assertTrue(row.findViewById(R.id.notice_listview_clickimage).getBackground() instanceof ColorDrawable);

        row.findViewById(R.id.notice_listview_title).performClick();
        assertEquals("新手活动", title.getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        // HTML content goes through loadDataWithBaseURL, and the plain content view is hidden.
        assertEquals("<p>新手七日登录即可领取奖励。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("click", SharedObject.getString("k_click_Notice"));
        assertTrue(row.findViewById(R.id.notice_listview_clickimage).getBackground() instanceof GradientDrawable);
    }
}
