/*
 * Adapts the fragment to the IntentLauncher interface, so each intent passed to launch starts an
 * activity for a result under request code 1.
 */
package com.obvoza.components.fragments;

import android.content.Intent;
import com.obvoza.components.receivers.IntentLauncher;

class ActivityLauncher implements IntentLauncher {

    final MainScreenFragment fragment;

    ActivityLauncher(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void launch(Intent intent) {
        fragment.startActivityForResult(intent, 1);
    }

}
