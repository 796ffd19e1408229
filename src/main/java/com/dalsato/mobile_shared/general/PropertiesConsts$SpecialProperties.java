package com.dalsato.mobile_shared.general;

/**
 * Names mix styles and are matched exactly by valueOf(); keep their spelling and case as they are.
 */
public enum PropertiesConsts$SpecialProperties {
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
