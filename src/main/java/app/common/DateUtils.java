/*
 * Formats and parses Dates with SimpleDateFormat in the default locale and time zone, and groups
 * dates into ten-day periods of a month: days 1–10, 11–20 and 21 to the end. compareDekad orders
 * two dates by a single counter from dekad(), while isSameDekad compares year, month and day band
 * step by step.
 */
package app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils {

    /**
     * Output uses slashes while parseDefault expects hyphens, so text from here does not parse
     * back through parseDefault.
     */
    public static String formatDefault(Date d) {
        return formatDate(d, null);
    }

    public static String formatDate(Date d, String format) {
        String formatCopy = (format == null)?"yyyy/MM/dd HH:mm:ss":format;
        // A new formatter per call, so no formatter is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(formatCopy);
        return sdf.format(d);
    }

    public static int compareDekad(Date a, Date b) {

        // Returns a negative, zero or positive int like a comparator: the 10th and 11th of a month
        // fall in different periods, while the 21st and 31st fall in the same one.
        return Integer.compare(dekad(a), dekad(b));

    }

    // The ten-day period of a date, counted from year 0: days 1-10, 11-20 and 21 to the month's end.
    private static int dekad(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // The day band is (day - 1) / 10 capped at 2, so day 10 gives 0, day 11 gives 1, and day
        // 31 gives 3, capped to 2, joining the 21st in the last band.
        return (c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH)) * 3 + Math.min((c.get(Calendar.DAY_OF_MONTH) - 1) / 10, 2);
    }

    /**
     * Uses the same bands as dekad(), but only within the same year and month.
     */
    public static boolean isSameDekad(Date a, Date b) {

        Calendar a_cal = Calendar.getInstance();
        a_cal.setTime(a);
        Calendar b_cal = Calendar.getInstance();
        b_cal.setTime(b);

        if (a_cal.get(Calendar.YEAR) != b_cal.get(Calendar.YEAR)) {
            return false;
        }
        if (a_cal.get(Calendar.MONTH) != b_cal.get(Calendar.MONTH)) {
            return false;
        }
        int a_day = a_cal.get(Calendar.DAY_OF_MONTH);
        int b_day = b_cal.get(Calendar.DAY_OF_MONTH);
        if ((a_day <= 10) && (b_day <= 10)) {
            return true;
        }
        if ((a_day > 10) && (b_day > 10) && (a_day <= 20) && (b_day <= 20)) {
            return true;
        }
        // True exactly when both days are after the 20th.
        if (!((a_day <= 20) || (b_day <= 20))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a day of the month, not the counter from dekad(): 5 gives 上旬, 15 gives 中旬 and 25 gives
     * 下旬.
     */
    public static String getDekadLabel(int dekad) {
        if(dekad <= 10) {
            return "上旬";
        } else if (dekad <= 20) {
            return "中旬";
        } else {
            return "下旬";
        }
    }

    public static Date parseDefault(String datetime) {
        return parseDate(datetime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns null for null input or text that does not parse; parse reads from the start of the
     * text and may leave trailing characters unread.
     */
    public static Date parseDate(String datetime, String format) {
        if (datetime == null) {
            return null;
        }

        Date d = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            d = sdf.parse(datetime);
        } catch (ParseException e) {
        }

        return d;
    }
}
