/*
 * convertToType matches only the exact, case-sensitive strings "FULL" and "FAST". Anything else,
 * including "PROCESSED", "POLICY" and null, is logged and mapped to FAST.
 */
package com.obvoza.common.model;

import static com.obvoza.common.logging.LogServices.verbose;

public enum ScanType {
    PROCESSED,
    FULL,
    FAST,
    POLICY;

    public static ScanType convertToType(String str) {
        if (str != null) {
            switch (str) {
                case "FULL":
                    return FULL;
                case "FAST":
                    return FAST;
                default:
                    verbose("state is " + str);
            }
        } else {
            verbose("state is null");
        }

        return FAST;
    }
}
