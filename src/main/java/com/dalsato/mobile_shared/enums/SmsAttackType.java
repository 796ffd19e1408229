/*
 * SMS attack types, with SMS_PHISHING as the single constant.
 */
package com.dalsato.mobile_shared.enums;

public enum SmsAttackType {
    SMS_PHISHING
}
