/*
 * Starts the fragment's background services, then refreshes its UI unless a scan is in progress.
 */
package com.obvoza.components.fragments;

class ResumeRunnable implements Runnable {

    final MainScreenFragment fragment;

    ResumeRunnable(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startBackgroundServices();
        if (!fragment.scanInProgress) {
            fragment.updateUI();
        }
    }
}
