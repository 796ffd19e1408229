/*
 * Passes each click on its view to the fragment's onCancelClicked method and does nothing else.
 */
package com.obvoza.components.fragments;

import android.view.View;

class StartScanClickListener implements View.OnClickListener {

    final MainScreenFragment fragment;

    StartScanClickListener(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCancelClicked();
    }
}
