/*
 * Refreshes the fragment's UI when run, but only when no scan is in progress and the scan results
 * are already marked ready.
 */
package com.obvoza.components.fragments;

class AutoStartRunnable implements Runnable {

    final MainScreenFragment fragment;

    AutoStartRunnable(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.scanInProgress) {
            if (fragment.isScanResultsReady()) {
                fragment.updateUI();
            }
        }
    }
}
