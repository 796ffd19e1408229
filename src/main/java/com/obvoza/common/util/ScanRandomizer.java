/*
 * Keeps the phase durations in milliseconds and the target values of a scan as shared static
 * fields. They start with fixed defaults and are replaced by new random values each time
 * calculateRandomTimes runs, so readers see whatever the latest call left.
 */
package com.obvoza.common.util;

import java.util.Random;

public class ScanRandomizer {
    public static long firstPartFullScanDuration = 35 * 1000;
    public static long firstPartDuration = 6 * 1000;
    public static long secondPartDuration = 5 * 1000;
    public static long thirdPartDuration = 2 * 1000;
    public static long finalPartDuration = 2 * 1000;

    public static long firstPartTarget = 40;
    public static long secondPartTarget = 80;
    public static long thirdPartTarget = 90;

    private static long randomLong(Random random, long min, long max) {
        // Returns a value from min inclusive to max exclusive, for example 40000 to 44999 for the
        // first full-scan phase. max must exceed min, and the span must fit in an int.
        return (long) (random.nextInt((int) (max - min)) + min);
    }

    public static Void calculateRandomTimes() {
        Random random = new Random();

        // update the duration of the different phases of the scan (in milliseconds).
        firstPartFullScanDuration = randomLong(random, 40 * 1000, 45 * 1000);
        firstPartDuration = randomLong(random,7 * 1000, 8 * 1000);
        secondPartDuration = randomLong(random, 6 * 1000, 7 * 1000);
        thirdPartDuration = randomLong(random, 1 * 1000, 3 * 1000);
        finalPartDuration = randomLong(random,  1 * 1000, 3 * 1000);

        // update the target values of the different phases of the scan.
        firstPartTarget = randomLong(random, 40, 48);
        secondPartTarget = randomLong(random, 75, 80);
        thirdPartTarget = randomLong(random, 85, 95);

        return null;
    }
}
