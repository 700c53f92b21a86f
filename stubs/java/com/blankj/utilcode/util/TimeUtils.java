// Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util): TimeUtils, formatting and parsing
// of millisecond times and the day of the week.
package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    /** -1 when the text does not match the format. */
    public static long string2Millis(String time, DateFormat format) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** 1 = Sunday ... 7 = Saturday. */
    public static int getWeekIndex(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.DAY_OF_WEEK);
    }
}
