/*
 * Static date helpers: the elapsed time between two dates, and tests of whether a date falls on
 * today's or yesterday's calendar day in the default time zone.
 */
package app.download;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Date helpers. */
public class DateUtils {

    public static Date now() {
        return new Date();
    }

    /** The whole units from one date to the other. */
    public static long elapsedTime(Date from, Date to, TimeUnit unit) {
        // TimeUnit.convert truncates, so 90 seconds in minutes gives 1; a to date before from
        // gives a negative count.
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance());
    }

    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add carries into the year, so on the first day of a year this lands on the last
        // day of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(date, yesterday);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
