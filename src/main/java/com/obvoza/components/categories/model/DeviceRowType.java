/*
 * Kinds of device-list row. SETTINGS maps to view type 1, and the four separators map to 0.
 */
package com.obvoza.components.categories.model;

public enum DeviceRowType {
    USER_SETTINGS_SEPARATOR,
    SYSTEM_SETTINGS_SEPARATOR,
    CELLULAR_NETWORK_SEPARATOR,
    PHISHING_SEPARATOR,
    SETTINGS
}
