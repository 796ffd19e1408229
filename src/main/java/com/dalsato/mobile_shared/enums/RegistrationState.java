/*
 * Four registration states: INSERTED, REGISTERED, REGISTRATION_FAILED and REMOVED, in that order.
 */
package com.dalsato.mobile_shared.enums;

public enum RegistrationState {
    INSERTED,
    REGISTERED,
    REGISTRATION_FAILED,
    REMOVED
}
