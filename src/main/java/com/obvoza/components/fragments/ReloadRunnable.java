/*
 * Behaves like RefreshRunnable: each run calls the fragment's handleServerError and nothing more.
 */
package com.obvoza.components.fragments;

class ReloadRunnable implements Runnable {

    final MainScreenFragment fragment;

    ReloadRunnable(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handleServerError();
    }

}
