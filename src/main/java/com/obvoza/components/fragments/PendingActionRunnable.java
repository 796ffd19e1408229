/*
 * Advances the fragment's scan by one step based on its current scanState. Each run follows a
 * fixed chain: NETWORK_CONNECTIVITY leads to the device settings step, UPDATE_DEVICE_CONFIG to the
 * policy step, UPDATE_POLICY to the threat descriptions step, and UPDATE_TF_DESCRIPTIONS starts
 * the scan.
 */
package com.obvoza.components.fragments;

class PendingActionRunnable implements Runnable {

    final MainScreenFragment fragment;

    PendingActionRunnable(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Nothing happens unless a scan is in progress, so a run that arrives after the scan has
        // ended is ignored.
        if (fragment.scanInProgress) {
            switch (fragment.scanState) {
                // The other states need no follow-up action from here.
                case RESTING:
                    break;
                case STARTING:
                    break;
                case NETWORK_CONNECTIVITY:
                    fragment.updateDeviceSettingsStep();
                    break;
                case UPDATE_DEVICE_CONFIG:
                    fragment.updatePolicyStep();
                    break;
                case UPDATE_POLICY:
                    fragment.updateThreatDescriptionsStep();
                    break;
                case UPDATE_TF_DESCRIPTIONS:
                    fragment.workingStopped = false;
                    fragment.activity.setScanning(true);
                    fragment.startScan(false, true);
                    break;
                case FETCH_APP_LIST:
                    break;
                case INSTALLED_APPS:
                    break;
                case NETWORK:
                    break;
                case DEVICE_SETTINGS:
                    break;
            }
        }
    }
}
