/*
 * Holds property key strings and a nested enum of special property names. Interface fields are
 * implicitly public static final, so any class can read them without implementing the interface.
 */
package com.dalsato.mobile_shared.general;

public interface PropertiesConsts {
    public static final String ROOTED = "ROOTED";
    public static final String HEARTBLEED = "HEARTBLEED";
    /**
     * These two keys end in a colon and equal the texts of DeviceIndicator.ADB_ENABLED and
     * UNKNOWN_SOURCES.
     */
    public static final String SETTINGS_SYSTEM_ADB_ENABLED = "Settings.System.ADB_ENABLED:";
    public static final String SETTINGS_SYSTEM_INSTALL_NON_MARKET_APPS = "Settings.System.INSTALL_NON_MARKET_APPS:";
    public static final String DEVICE_ACTIVE_ADMINS = "DEVICE_ACTIVE_ADMINS";

    /**
     * Implicitly static, so it is referenced as PropertiesConsts.SpecialProperties.
     */
    public enum SpecialProperties {
        Captive,
        CertificatePinning,
        SSLStripping,
        InvalidCertificate,
        ArpPoisoning,
        RogueAttack,
        RogueAttackExtra,
        WalledGardenCheckError,
        GET_INVALID_REDIRECTION,
        GET_UNEXPECTED_RESPONSE_CODE,
        GET_ERROR,
        StageFrightExtra,
        MediaServerCrashesExtra,
        MediaServerCrashes,
        AppVersionNotUpdated,
        OutdatedOSVersionAndroid,
        BlueBorneVulnerability
    }
}
