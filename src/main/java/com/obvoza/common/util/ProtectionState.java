package com.obvoza.common.util;

/**
 * This enum represents the protection states
 */

public enum ProtectionState {
    /**
     * Constant order fixes ordinal values, so reordering changes ordinal() and compareTo results.
     */
    On,
    Off,
    Stopped,
    Pending
}
