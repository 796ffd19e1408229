/*
 * Steps of a scan; PendingActionRunnable advances from NETWORK_CONNECTIVITY through
 * UPDATE_TF_DESCRIPTIONS before starting the scan itself.
 */
package com.obvoza.components.fragments;

/**
 * Steps of the scan process.
 */
public enum LoadingStep {
    RESTING,
    STARTING,
    NETWORK_CONNECTIVITY,
    UPDATE_DEVICE_CONFIG,
    UPDATE_POLICY,
    UPDATE_TF_DESCRIPTIONS,
    FETCH_APP_LIST,
    INSTALLED_APPS,
    NETWORK,
    DEVICE_SETTINGS
}
