/*
 * Each click calls the fragment's openNetworkDetails, so this listener opens the network details
 * view.
 */
package com.obvoza.components.fragments;

import android.view.View;

class ShowHistoryClickListener implements View.OnClickListener {

    final MainScreenFragment fragment;

    ShowHistoryClickListener(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openNetworkDetails();
    }
}
