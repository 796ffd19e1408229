package com.obvoza.components.fragments;

/**
 * Possible results of a scan.
 */
public enum RiskResult {
    SAFE,
    LOW_RISK,
    HIGH_RISK,
    FAILURE_SECURE,
    FAILURE_HIGH_RISK,
    FAILURE_LOW_RISK,
    BLOCKED,
}
