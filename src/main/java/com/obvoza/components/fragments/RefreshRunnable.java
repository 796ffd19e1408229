/*
 * Calls the fragment's handleServerError each time it runs and does nothing else.
 */
package com.obvoza.components.fragments;

class RefreshRunnable implements Runnable {

    final MainScreenFragment fragment;

    RefreshRunnable(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handleServerError();
    }
}
