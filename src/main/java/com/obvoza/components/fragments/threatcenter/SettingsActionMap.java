package com.obvoza.components.fragments.threatcenter;

import android.provider.Settings;

import java.util.HashMap;

// Maps a settings key to the action of the settings screen where it can be changed.
final class SettingsActionMap extends HashMap<String, String> {
    private static final long serialVersionUID = 6392513951039013771L;

    SettingsActionMap() {
        // Keys end with a colon, so a lookup must include that colon to find an action.
        put("Settings.System.INSTALL_NON_MARKET_APPS:", Settings.ACTION_SECURITY_SETTINGS);
        put("Settings.System.ADB_ENABLED:", Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        
    }

}
