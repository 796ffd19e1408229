package com.obvoza.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.BackgroundManager;

@Singleton
public class PermissionsUtils {
    private AppPrefs prefs;
    private BackgroundManager backgroundManager;
    private DeviceNetworkHelper componentManager;

    @Inject
    public PermissionsUtils(AppPrefs prefs, BackgroundManager backgroundManager,
                            DeviceNetworkHelper componentManager) {
        this.prefs = prefs;
        this.backgroundManager = backgroundManager;
        this.componentManager = componentManager;
    }

    /**
     * Returns 0 when no permission request is needed, otherwise 1 if the app is
     * in the foreground and 2 if it is in the background
     */
    public int getPermissionStatus() {
        // Returns 0 whenever prefs report the onboarding screen as displayed, even if the
        // permission is still needed.
        return needsPermission() && !prefs.isOnboardingScreenDisplayed()
                ? (backgroundManager.isInForeground()
                ? 1 : 2)
                : 0;
    }

    /**
     * Determines whether we need to get accessibility permission
     */
    public boolean needsPermission() {
        // True only when prefs ask for the permission and the accessibility service is not already
        // enabled.
        return prefs.shouldRequestAccessibilityPermission() && !componentManager.isAccessibilityServiceEnabled();
    }
}
