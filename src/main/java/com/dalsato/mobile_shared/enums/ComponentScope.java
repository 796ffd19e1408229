/*
 * Enumerates three component scopes, DEVICE, SERVER and SOC, with no extra data.
 */
package com.dalsato.mobile_shared.enums;

public enum ComponentScope {
    DEVICE,
    SERVER,
    SOC
}
