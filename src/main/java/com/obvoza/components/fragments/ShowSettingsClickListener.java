/*
 * Opens the device details on each click by calling the fragment's openDeviceDetails, and does no
 * other work.
 */
package com.obvoza.components.fragments;

import android.view.View;

class ShowSettingsClickListener implements View.OnClickListener {

    final MainScreenFragment fragment;

    ShowSettingsClickListener(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openDeviceDetails();
    }

}
