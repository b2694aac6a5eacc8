/*
 * Checks a time-of-day window, formats millis as a day string, and compares two day strings by day
 * count or by month, logging input that does not parse.
 */
package rentebex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day strings are yyyy-MM-dd in local time.
 */
public class DateUtils {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * 当前时间是否在 h1:m1 到 h2:m2 之间（含开始，不含结束）
     */
    public static boolean isCurrentInTimeScope(int h1, int m1, int h2, int m2) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Both bounds become minutes after midnight: 9,0 to 17,30 gives 540 to 1050, so 17:30
        // itself is outside. A window whose start is after its end, such as one across midnight,
        // is never true.
        return minutes >= h1 * 60 + m1 && minutes < h2 * 60 + m2;
    }

    public static String getDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * d1 到 d2 相差的天数；日期无效时为0
     */
    public static long dateDiff(String d1, String d2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Dividing by a day and rounding absorbs a 23 or 25 hour day; for example, 23 hours
            // gives 0.96 and rounds to 1. A d1 later than d2 gives a negative result.
            return Math.round((format.parse(d2).getTime() - format.parse(d1).getTime()) / (double) DAY);
        } catch (ParseException e) {
            ZLog.error("日期格式错误：" + d1 + "," + d2);
            return 0;
        }
    }

    /**
     * 两个日期是否同年同月
     */
    public static boolean cheakMonthSame(String d1, String d2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c1 = Calendar.getInstance();
            c1.setTime(format.parse(d1));
            Calendar c2 = Calendar.getInstance();
            c2.setTime(format.parse(d2));
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
        } catch (ParseException e) {
            ZLog.error("日期格式错误：" + d1 + "," + d2);
            return false;
        }
    }
}
