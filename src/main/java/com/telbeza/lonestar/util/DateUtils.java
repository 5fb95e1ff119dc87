/*
 * Measures a week between two dates by their millisecond timestamps.
 */
package com.telbeza.lonestar.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date comparisons used by the rate-the-app prompt.
 */
public class DateUtils {

    private static final long SEVEN_DAYS_MILLIS = TimeUnit.DAYS.toMillis(7);

    /**
     * True when at least seven days lie between lastDate and now.
     */
    public static boolean isSevenDaysElapsed(Date lastDate, Date now) {
        // Exactly 604800000 ms apart counts as elapsed. A lastDate after now gives a negative gap,
        // so the result is false.
        return now.getTime() - lastDate.getTime() >= SEVEN_DAYS_MILLIS;
    }
}
