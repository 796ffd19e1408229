/*
 * Opens the apps details on each click by calling the fragment's openAppsDetails, and does no
 * other work.
 */
package com.obvoza.components.fragments;

import android.view.View;

class ShowDetailsClickListener implements View.OnClickListener {

    final MainScreenFragment fragment;

    ShowDetailsClickListener(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openAppsDetails();
    }
}
