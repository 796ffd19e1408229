/*
 * Static guards that throw IllegalArgumentException, with a message starting with the given
 * argument name, when an argument is missing; requireNonEmpty also rejects the empty string.
 */
package com.obvoza.common;

public class ArgumentChecks {
    public static void requireNonEmpty(String arg, String argumentName) {
        if (arg == null || "".equals(arg)) {
            throw new IllegalArgumentException(
                    String.format("%s is either null or empty.", argumentName)
            );
        }
    }

    public static void requireNonNull(Object arg, String argumentName) {
        if (arg == null) {
            throw new IllegalArgumentException(
                    String.format("%s is either null or empty.", argumentName)
            );
        }
    }
}
