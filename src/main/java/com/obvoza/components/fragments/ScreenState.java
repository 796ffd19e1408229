package com.obvoza.components.fragments;

/**
 * Possible states of the main screen.
 */
public enum  ScreenState {
    MISSING_DEVICE_CONFIGURATION,
    NO_INTERNET_CONNECTIVITY,
    SERVER_DOWN,
    SERVER_PARTIALLY_DOWN,

    /**
     * Passed to showFailureState when no scan has finished yet.
     */
    FIRST_SCAN_RUNNING,

    SCAN_RUNNING,

    CLIENT_TOO_OLD,
    DEVICE_REMOVED,
}
