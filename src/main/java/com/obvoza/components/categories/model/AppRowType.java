/*
 * Kinds of app-list row. APP maps to view type 1, and the three separators map to 0.
 */
package com.obvoza.components.categories.model;

public enum AppRowType {
    GOOGLE_PLAY_APPS_SEPARATOR,
    SYSTEM_APPS_SEPARATOR,
    UNKNOWN_SOURCE_APPS_SEPARATOR,
    APP
}
