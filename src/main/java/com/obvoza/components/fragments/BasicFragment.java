/*
 * Base for fragments that adds a fixed key and value entry to every saved instance state bundle
 * before the superclass saves its own state.
 */
package com.obvoza.components.fragments;

import android.os.Bundle;

import roboguice.fragment.RoboFragment;

public abstract class BasicFragment extends RoboFragment {

    @Override
    public void onSaveInstanceState(Bundle _oBundle) {
        _oBundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(_oBundle);
    }
}
