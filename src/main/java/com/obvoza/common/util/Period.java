/*
 * Named durations in milliseconds stored as int; the largest, TWO_WEEKS, is 14*24*60*60*1000 =
 * 1209600000, below int's maximum of 2147483647.
 */
package com.obvoza.common.util;

public enum Period {
    TEST(60*1000),
    TEN_MIN(10*60*1000),
    FIFTEEN_MIN(15*60*1000),
    THIRTY_MIN(30*60*1000),
    TEST_3_SEC(3*1000),
    EIGHT_HOURS(8*60*60*1000),
    ONE_HOUR(60*60*1000),
    TWELVE_HOURS(12*60*60*1000),
    TWENTY_FOUR_HOURS(24*60*60*1000),
    THREE_DAYS(3*24*60*60*1000),
    TWO_WEEKS(14*24*60*60*1000)
    ;

    public final int value;

    Period(final int val){
       this.value = val;
    }
}
