/*
 * Picks a random hour of the day and turns an hour into the next UTC moment at that hour, keeping
 * the current minutes and seconds. HALF_HOUR and ONE_DAY are 30 minutes and 24 hours in
 * milliseconds.
 */
package com.obvoza.common.util;

import com.google.inject.Singleton;

import org.apache.commons.lang.math.RandomUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class SchedulingUtils {
    public static final int MIN_HOUR = 0;
    public static final int MAX_HOUR = 23;
    public static final long HALF_HOUR = 1800000;
    public static final long ONE_DAY = 86400000;

    public int getRandomHourTime() {
        // nextInt(24) plus 0 yields 0 to 23 inclusive.
        return RandomUtils.nextInt(MAX_HOUR + 1) + MIN_HOUR;
    }

    public long getTimeNowWithHourMillis(int hour) {
        return getTimeNowWithHour(hour).getMillis();
    }

    public DateTime getTimeNowWithHour(int hour) {
        DateTime targetTime = DateTime.now(DateTimeZone.UTC).withHourOfDay(hour);
        // If that hour has already passed today, the result moves to tomorrow: at 15:20 UTC, hour
        // 9 gives 09:20 tomorrow and hour 18 gives 18:20 today.
        return targetTime.getMillis() < System.currentTimeMillis() ? targetTime.plusDays(1) : targetTime;
    }
}
