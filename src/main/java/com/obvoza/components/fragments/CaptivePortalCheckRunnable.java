package com.obvoza.components.fragments;

/**
 * This runnable is used for running the captive portal check in by a background thread.
 * The result of this check is sent to the ui thread using a {@link CaptivePortalResultRunnable}
 * object.
 */
class CaptivePortalCheckRunnable implements Runnable {

    final MainScreenFragment fragment;

    CaptivePortalCheckRunnable(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Runs on the background thread. The result may be null, and the result runnable treats
        // null as no captive portal.
        final Boolean captivePortal = fragment.checkCaptivePortal();
        fragment.activity.runOnUiThread(new CaptivePortalResultRunnable(this, captivePortal));
    }
}
