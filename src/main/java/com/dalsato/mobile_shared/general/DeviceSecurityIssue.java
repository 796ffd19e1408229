/*
 * Eight device security issue values, looked up by exact name, including lowercase-led ones such
 * as androidNoLocationPermission.
 */
package com.dalsato.mobile_shared.general;

public enum DeviceSecurityIssue {
    SELinuxNonEnforcing,
    NoScreenLockProtection,
    SecurityPatchNotUpdated,
    DataNotEncrypted,
    HasGooglePlayServices,
    androidNotificationsDisabled,
    androidNoLocationPermission,
    AccessibilityDisabled
}
