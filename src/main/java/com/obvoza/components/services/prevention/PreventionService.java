package com.obvoza.components.services.prevention;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.obvoza.common.logging.LogServices;

/**
 * The app's accessibility service. Its being enabled is what the onboarding screen asks for and
 * what DeviceNetworkHelper.isAccessibilityServiceEnabled checks.
 */
public class PreventionService extends AccessibilityService {

    /**
     * Opens the system accessibility settings, where the user can enable this service.
     */
    public static Intent createAccessibilitySettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        LogServices.info("Prevention service connected");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
        LogServices.info("Prevention service interrupted");
    }
}
