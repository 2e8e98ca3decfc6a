package tw.norratec.gulu.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Every timestamp here is in epoch seconds, the unit the server uses for birthday,
 * visited_at and notified_at.
 */
public class DateUtils {

    private static final String DATE_FORMAT = "yyyy/MM/dd";
    private static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm";

    /**
     * Midnight (local time) of the given date, in seconds. month is 1-based: March is 3.
     */
    public static long convertToTimestamp(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * e.g. "2017/03/05".
     */
    public static String getDate(long timestamp) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(timestamp * 1000L));
    }

    /**
     * e.g. "2017/03/05 18:30".
     */
    public static String getDateTime(long timestamp) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(new Date(timestamp * 1000L));
    }
}
