package com.obvoza.components.activities;

import android.view.View;

// Toolbar navigation click acts as a back press
class NavigationClickListener implements View.OnClickListener {
    final MainActivity activity;

    NavigationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Navigation taps follow every branch of MainActivity.onBackPressed.
        activity.onBackPressed();
    }
}
