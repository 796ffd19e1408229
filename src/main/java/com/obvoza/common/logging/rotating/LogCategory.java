package com.obvoza.common.logging.rotating;

/**
 * Why logs are rotated or uploaded; the name goes into the uploaded zip's file name.
 */
public enum LogCategory {
    General,
    Interval
}
