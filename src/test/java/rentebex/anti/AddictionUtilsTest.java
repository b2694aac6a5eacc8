/*
 * Tests AddictionUtils' play rules against the local server by shifting the JVM clock through the
 * default time zone. Three areas are covered: the days and hours a minor or guest may play, with
 * isCanPlay returning 0 for allowed and 5 for refused; the minute timer on the main looper; and
 * resetGameTime, which compares a stored reset day with the server date. Before each test a fresh
 * activity is given to Utils, the timer is stopped and the stop flags are cleared. After each test
 * the original time zone is restored.
 */
package rentebex.anti;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import rentebex.baseframe.kengsdk.R;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import testsupport.TestSupport;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.FRIDAY;
import static java.util.Calendar.SATURDAY;
import static java.util.Calendar.SUNDAY;
import static java.util.Calendar.THURSDAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anti-addiction play rules: minors' and guests' play hour, the minute timer, the daily / monthly reset by server time. */
@RunWith(RobolectricTestRunner.class)
public class AddictionUtilsTest {
    /**
     * The zone in force when the class loads, so at() can be undone after each test.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void screen() {
        // A fresh activity is the context for the dialogs a test raises, and the cleared flags
        // keep one test's stop from reaching the next.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.init(activity);
        AddictionUtils.stop();
        AddictionUtils.isStopPlay = false;
        AddictionUtils.stopAlert = null;
    }

    @After
    public void clock() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void minorsAndGuestsPlayFridayToSundayEightToNineForOneHour() {
        // a guest (not authenticated, no age) keeps the minors' rules
        at(DAY_OF_WEEK, SATURDAY, 20, 0);
        // The play window is Friday to Sunday from 20:00 up to but not including 21:00, so 19:59
        // on Saturday and 21:00 on Friday are refused, as is any time on Thursday.
        assertEquals(0, AddictionUtils.isCanPlay());
        at(DAY_OF_WEEK, SATURDAY, 19, 59);
        assertEquals(5, AddictionUtils.isCanPlay());
        at(DAY_OF_WEEK, SUNDAY, 20, 59);
        assertEquals(0, AddictionUtils.isCanPlay());
        at(DAY_OF_WEEK, FRIDAY, 21, 0);
        assertEquals(5, AddictionUtils.isCanPlay());
        at(DAY_OF_WEEK, THURSDAY, 20, 30);
        assertEquals(5, AddictionUtils.isCanPlay());

        person(12, 59);
        at(DAY_OF_WEEK, FRIDAY, 20, 30);
        // A 12-year-old with 59 minutes played may still play; 60 minutes reaches the one-hour cap
        // and returns 5.
        assertEquals(0, AddictionUtils.isCanPlay());
        SharedObject.updateKey("authentication_time", 60);
        assertEquals(5, AddictionUtils.isCanPlay());
        at(DAY_OF_WEEK, THURSDAY, 20, 30);
        // cheakCanPlay refuses on a weekday and shows the regulation notice in a dialog.
        assertFalse(AddictionUtils.cheakCanPlay());
        assertTrue(body(TestSupport.dialog()).startsWith("根据国家新闻出版署"));

        person(18, 600);
        // An 18-year-old is allowed even on Thursday with 600 minutes played.
        assertEquals(0, AddictionUtils.isCanPlay());
        assertTrue(AddictionUtils.cheakCanPlay());
    }

    @Test
    public void timerCountsPlayMinutesAndStopsAMinorAtTheHour() {
        at(DAY_OF_WEEK, FRIDAY, 20, 30);
        person(15, 58);
        // The player starts at 58 minutes; each 60 s idled on the main looper adds one minute, and
        // reaching 60 raises the limit dialog.
        AddictionUtils.start();
        assertNull(TestSupport.dialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(59, AddictionUtils.getAuthenticationTime());
        assertNull(TestSupport.dialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(60, AddictionUtils.getAuthenticationTime());
        assertTrue(body(TestSupport.dialog()).endsWith("您今日游戏时间已达到上限，无法继续游戏，请合理安排时间。"));
        // Three more idle minutes leave the count at 60, so the timer no longer adds time after
        // the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals(60, AddictionUtils.getAuthenticationTime());
    }

    @Test
    public void serverDateResetsPlayTimeDailyAndSpendMonthly() {
        // Noon on the 15th; %tF gives yyyy-MM-dd, so substring(0, 8) keeps "yyyy-MM-" and gives
        // the 1st of the same month, and the last date is the 20th of the month before.
        Calendar now = at(DAY_OF_MONTH, 15, 12, 0);
        String today = String.format("%tF", now);
        String monthStart = today.substring(0, 8) + "01";
        now.add(Calendar.MONTH, -1);
        now.set(DAY_OF_MONTH, 20);
        String lastMonth = String.format("%tF", now);

        person(12, 0);
        // With today's reset day nothing changes; a reset day earlier in the month clears play
        // time but keeps the 100 spent and moves the reset day to today; a day in the previous
        // month clears both.
        resetFrom(today);
        assertEquals(30, AddictionUtils.getAuthenticationTime());
        resetFrom(monthStart);
        assertEquals(0, AddictionUtils.getAuthenticationTime());
        assertEquals(100, AddictionUtils.getBuyMoney());
        assertEquals(today, AddictionUtils.getAuthenticationResetTime());
        resetFrom(lastMonth);
        assertEquals(0, AddictionUtils.getAuthenticationTime());
        assertEquals(0, AddictionUtils.getBuyMoney());

        // a guest's hour lasts 15 days
        SharedObject.removeKey("authentication");
        // For a guest, the 1st is 14 days before the 15th, under the 15 days, so the 30 minutes
        // and the old reset day are kept; the 20th of the previous month is older and clears the
        // time.
        resetFrom(monthStart);
        assertEquals(30, AddictionUtils.getAuthenticationTime());
        assertEquals(monthStart, AddictionUtils.getAuthenticationResetTime());
        resetFrom(lastMonth);
        assertEquals(0, AddictionUtils.getAuthenticationTime());
        // With no stored reset day, a guest's spend is cleared and the reset day becomes today.
        resetFrom(null);
        assertEquals(0, AddictionUtils.getBuyMoney());
        assertEquals(today, AddictionUtils.getAuthenticationResetTime());
    }

    private static void person(int age, int minutesPlayed) {
        SharedObject.updateKey("authentication", 1);
        SharedObject.updateKey("authentication_age", age);
        SharedObject.updateKey("authentication_time", minutesPlayed);
    }

    /** Runs the reset against the server's time with this stored reset day, 30 minutes played and 100 spent. */
    private static void resetFrom(String day) {
        if (day == null) SharedObject.removeKey("authentication_reset");
        else SharedObject.updateKey("authentication_reset", day);
        SharedObject.updateKey("authentication_time", 30);
        SharedObject.updateKey("keng_authentication_buymoney", 100);
        boolean[] done = {false};
        // The errors callback does nothing, so a failed reset shows up only as the 10 s wait below
        // running out.
        AddictionUtils.resetGameTime(false, new CommonCallListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        assertTrue(TestSupport.until(() -> done[0], 10000));
    }

    private static String body(Dialog d) {
        return ((TextView) ((ViewGroup) d.findViewById(R.id.box)).getChildAt(0)).getText().toString();
    }

    /** Sets the local clock (default time zone) so that now is the first day from 15 days back with field == value, at h:m. */
    private static Calendar at(int field, int value, int h, int m) {
        // Works on a UTC calendar 15 days back and steps forward a day at a time to the first
        // match, then sets h:m:00 UTC. The offset is that target minus the real now, so the
        // default zone's wall clock reads the target: for example, a target 74 hours ahead gives
        // an offset of +74 h. Targets stay within about 16 days of now, inside the roughly 24.8
        // days an int of milliseconds can hold.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DATE, -15);
        while (c.get(field) != value) c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - System.currentTimeMillis()), "test"));
        return c;
    }
}
