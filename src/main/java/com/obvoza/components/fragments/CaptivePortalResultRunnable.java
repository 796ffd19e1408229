package com.obvoza.components.fragments;

import com.obvoza.common.logging.LogServices;

/**
 * This runnable handles the result of the captive portal check which is run be
 * a {@link CaptivePortalCheckRunnable} thread and send to the ui thread.
 */
class CaptivePortalResultRunnable implements Runnable {

    final CaptivePortalCheckRunnable checker;
    final Boolean captivePortal;

    CaptivePortalResultRunnable(final CaptivePortalCheckRunnable checker,
                                final Boolean captivePortal) {
        this.checker = checker;
        this.captivePortal = captivePortal;
    }

    @Override
    public void run() {
        // The null check comes first so a null Boolean is never unboxed; null starts the three
        // scans like false.
        if (captivePortal != null && captivePortal) {
            LogServices.info("Captive Portal network");
            // Behind a captive portal no scan is started, and the scan is ended at once.
            checker.fragment.onScanEnd(false);
        } else {
            checker.fragment.startAppsScan();
            checker.fragment.startPropertiesScan();
            checker.fragment.startNetworkScan();
        }
    }
}
