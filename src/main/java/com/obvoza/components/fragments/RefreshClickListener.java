/*
 * Starts a new scan through startScan(true, false) each time the attached view is clicked.
 */
package com.obvoza.components.fragments;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final MainScreenFragment fragment;

    RefreshClickListener(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startScan(true, false);
    }
}
