/*
 * Checks DateUtils' day arithmetic under chosen default time zones: the local date of a
 * millisecond time, signed day differences between date strings, same-month checks, and whether
 * the current time of day lies in a window that includes its start and excludes its end. Each test
 * changes the JVM default zone, and zone() restores it after every test. at() sets a zone whose
 * offset makes the local time now equal a chosen hour and minute.
 */
package rentebex.utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Day arithmetic the anti-addiction rules rest on: local day of a server time, day difference, same month, time-of-day scope. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void zone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void daysAreLocalCalendarDays() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The time is 16:00 UTC on 29 February, which is midnight on 1 March at UTC+8.
        assertEquals("2024-03-01", DateUtils.getDate(1709222400000L)); // 2024-02-29T16:00Z
        assertEquals(1, DateUtils.dateDiff("2024-02-29", "2024-03-01"));
        // From 20 February it takes nine days to reach 29 February in this leap year and seven
        // more to reach 7 March, 16 in all.
        assertEquals(16, DateUtils.dateDiff("2024-02-20", "2024-03-07"));
        assertEquals(-2, DateUtils.dateDiff("2024-03-03", "2024-03-01"));
        // An unparsable date gives 0 and no exception; the month check gives false in the same
        // case.
        assertEquals(0, DateUtils.dateDiff("x", "2024-03-01"));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // In Berlin, 31 March 2024 is the day the clocks move forward, a day one hour short, yet
        // the difference is still one calendar day.
        assertEquals(1, DateUtils.dateDiff("2024-03-30", "2024-03-31"));
        assertTrue(DateUtils.cheakMonthSame("2024-03-01", "2024-03-31"));
        assertFalse(DateUtils.cheakMonthSame("2024-02-29", "2024-03-01"));
        // The same month in different years does not count as the same month.
        assertFalse(DateUtils.cheakMonthSame("2023-03-15", "2024-03-15"));
        assertFalse(DateUtils.cheakMonthSame("x", "2024-03-15"));
    }

    @Test
    public void timeScopeIncludesItsStartAndExcludesItsEnd() {
        at(20, 0);
        assertTrue(DateUtils.isCurrentInTimeScope(20, 0, 21, 0));
        at(20, 59);
        assertTrue(DateUtils.isCurrentInTimeScope(20, 0, 21, 0));
        at(21, 0);
        assertFalse(DateUtils.isCurrentInTimeScope(20, 0, 21, 0));
        at(19, 59);
        assertFalse(DateUtils.isCurrentInTimeScope(20, 0, 21, 0));
    }

    /** Sets the local clock (default time zone) so that the time of day now is h:m. */
    private static void at(int h, int m) {
        // Takes today's UTC date at h:m:00 with the current milliseconds; using the gap between
        // that instant and now as the zone's raw offset turns the present into h:m local time.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - System.currentTimeMillis()), "test"));
    }
}
