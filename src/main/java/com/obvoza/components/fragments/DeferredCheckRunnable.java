/*
 * Ends a scan that is still in progress when this runs, through onScanEnd(false); otherwise it
 * does nothing.
 */
package com.obvoza.components.fragments;

class DeferredCheckRunnable implements Runnable {

    final MainScreenFragment fragment;

    DeferredCheckRunnable(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.scanInProgress) {
            fragment.onScanEnd(false);
        }
    }
}
