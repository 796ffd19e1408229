/*
 * Lists the two scan modes, NONE and FAST_ANALYSIS, with no further data.
 */
package com.obvoza.retry_msg.type;

public enum ScanMode {
    NONE ,
    FAST_ANALYSIS ;
}
