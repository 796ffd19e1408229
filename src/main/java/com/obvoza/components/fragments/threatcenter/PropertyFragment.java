/*
 * Shows a threat raised from a device property, such as a root indicator, a network attack, a
 * system setting or a missing security feature. The description and title sent with the threat are
 * used when present. When they are blank, they are chosen by matching the property key against
 * root and network checks, enum names and setting strings, falling back to generic text. The icon
 * distinguishes root, network and other properties, and no subtitle is shown.
 */
package com.obvoza.components.fragments.threatcenter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.obvoza.resources.Drawables;
import com.obvoza.resources.StringRes;
import com.dalsato.mobile_shared.general.CellularAttackType;
import com.dalsato.mobile_shared.general.DeviceSecurityIssue;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.general.RootIndicator;
import com.dalsato.mobile_shared.model.PropertyInfo;

public class PropertyFragment extends ThreatDetailsFragment {

    /**
     * Fills in only a blank description, so one sent with the threat is never replaced; the chosen
     * text is written back to the threat before the base class reads it.
     */
    @Override
    protected void updateDescription() {

        // Default for a null key or for keys that match nothing below.
        String description = getString(StringRes.generic_malware_property_message);

        if (isBlank(threat.getDescription())) {

            // The cast requires the threat to be a PropertyInfo; any other type throws
            // ClassCastException.
            String key = ((PropertyInfo) threat).getKey();

            if (key != null) {
                // Branch order matters: a key the root check accepts never reaches the enum
                // comparisons that follow. False is passed here, while the icon passes true.
                if (isRootProperty(key, false)) {
                    description = getString(StringRes.generic_root_description);
                } else if (key.equals(RootIndicator.DMVerityDisabled.name())) {
                    description = getString(StringRes.generic_dm_verity_disabled_description);
                } else if (isNetworkProperty(key)) {
                    description = getString(StringRes.generic_network_description);
                } else if (key.equals(CellularAttackType.SS7VoiceAttack.name())) {
                    description = getString(StringRes.ss7_attack_description);
                } else if (key.equals("Settings.System.INSTALL_NON_MARKET_APPS:")) {
                    description = getString(StringRes.unknown_sources_description);
                } else if (key.equals("Settings.System.ADB_ENABLED:")) {
                    description = getString(StringRes.usb_debugging_description);
                } else if (key.equals(DeviceSecurityIssue.SELinuxNonEnforcing.name())) {
                    description = getString(StringRes.se_linux_not_enforced_description);
                } else if (key.equals(DeviceSecurityIssue.NoScreenLockProtection.name())) {
                    description = getString(StringRes.no_screen_lock_protection_description);
                } else if (key.equals(DeviceSecurityIssue.DataNotEncrypted.name())) {
                    description = getString(StringRes.device_data_not_encrypted_description);
                } else if (key.equals(PropertiesConsts.SpecialProperties.AppVersionNotUpdated.name())) {
                    description = getString(StringRes.version_update_details);
                }
            }

            threat.setDescription(description);
        }

        if (isBlank(threat.getDescription())) {
            threat.setDescription(description);
        }
    }

    @Override
    protected Drawable getIcon() {

        // A root key gets the rooted image and a network key the network image; anything else gets
        // the settings image, including a null key that the network check rejects.
        String key = ((PropertyInfo) threat).getKey();

        if (key != null && isRootProperty(key, true)) {
            return ContextCompat.getDrawable(mainActivity, Drawables.rooted);
        } else if (isNetworkProperty(key)) {
            return ContextCompat.getDrawable(mainActivity, Drawables.network);
        }

        return ContextCompat.getDrawable(mainActivity, Drawables.ic_settings_white_48dp);
    }

    @Override
    protected String getTitle() {

        PropertyInfo property = (PropertyInfo) threat;

        // Used when the stored title is blank and the key is null or matches none of the cases.
        String title = getString(StringRes.threat_detected);

        if (isBlank(property.getTitle())) {

            String key = property.getKey();

            if (key != null) {
                if (isRootProperty(key, false)) {
                    title = getString(StringRes.generic_root_message);
                } else if (key.equals(RootIndicator.DMVerityDisabled.name())) {
                    title = getString(StringRes.verified_boot);
                } else if (isNetworkProperty(key)) {
                    title = getString(StringRes.network_attack);
                } else if (key.equals(CellularAttackType.SS7VoiceAttack.name())) {
                    title = getString(StringRes.ss7_voice_attack_title);
                } else if (key.equals("Settings.System.INSTALL_NON_MARKET_APPS:")) {
                    title = getString(StringRes.unknown_sources_title);
                } else if (key.equals("Settings.System.ADB_ENABLED:")) {
                    title = getString(StringRes.usb_debugging_title);
                } else if (key.equals(DeviceSecurityIssue.SELinuxNonEnforcing.name())) {
                    title = getString(StringRes.se_linux_enforced_title);
                } else if (key.equals(DeviceSecurityIssue.NoScreenLockProtection.name())) {
                    title = getString(StringRes.no_screen_lock_protection_message);
                } else if (key.equals(DeviceSecurityIssue.DataNotEncrypted.name())) {
                    title = getString(StringRes.device_data_not_encrypted_message);
                } else if (key.equals(PropertiesConsts.SpecialProperties.AppVersionNotUpdated.name())) {
                    // The OS version, security patch, notification and location keys have titles
                    // here but no matching description, so their description falls back to the
                    // generic property message.
                    title = getString(StringRes.version_update_ui_title);
                } else if (key.equals(PropertiesConsts.SpecialProperties.OutdatedOSVersionAndroid.name())) {
                    title = getString(StringRes.os_version_update_ui_title);
                } else if (key.equals(DeviceSecurityIssue.SecurityPatchNotUpdated.name())) {
                    title = getString(StringRes.security_patch_title);
                } else if (key.equals(DeviceSecurityIssue.androidNotificationsDisabled.name())) {
                    title = getString(StringRes.notifications_enabled_title);
                } else if (key.equals(DeviceSecurityIssue.androidNoLocationPermission.name())) {
                    title = getString(StringRes.location_permission_enabled_title);
                }

            }

        } else {

            // A non-blank stored title is returned as is.
            String v = property.getTitle();

            if (!isBlank(v))
                title = v;
        }

        return title;
    }

    @Override
    protected String getSubtitle() {
        // Null makes the base class hide the subtitle row.
        return null;
    }
}
