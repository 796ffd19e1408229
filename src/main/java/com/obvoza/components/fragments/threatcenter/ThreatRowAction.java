/*
 * Actions a threat row can request through OnThreatActionListener.
 */
package com.obvoza.components.fragments.threatcenter;

public enum ThreatRowAction {
    UNINSTALL, IGNORE, OPEN_DETAILS, OPEN_SETTINGS, TURN_WIFI_OFF, OPEN_GOOGLE_PLAY, OPEN_SMS, OPEN_APP_INFO, DETAILS, OPEN_ACCESSIBILITY
}
