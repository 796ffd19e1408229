/*
 * Device indicators, each of which prints as its own stored text.
 */
package com.dalsato.mobile_shared.enums;

public enum DeviceIndicator {
    APP_VERSION("APP_VERSION"),
    MITM_DEMO_PROFILE_DETECTED("MITM_DEMO_PROFILE_DETECTED"),
    ADB_ENABLED("Settings.System.ADB_ENABLED:"),
    UNKNOWN_SOURCES("Settings.System.INSTALL_NON_MARKET_APPS:"),
    ROOTED("ROOTED"),
    JAILBREAK("JAILBREAK");

    private final String text;

    private DeviceIndicator(final String text) {
        this.text = text;
    }

    /**
     * Returns the stored text instead of the name, so ADB_ENABLED prints
     * "Settings.System.ADB_ENABLED:", which valueOf cannot parse back.
     */
    public String toString() {
        return text;
    }
}
