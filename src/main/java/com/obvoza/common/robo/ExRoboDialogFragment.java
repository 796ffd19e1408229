package com.obvoza.common.robo;

import android.app.DialogFragment;
import android.os.Bundle;

import roboguice.RoboGuice;

/**
 * A platform DialogFragment whose @Inject members are filled by RoboGuice when it is created,
 * as roboguice.fragment.RoboDialogFragment does for the support library one.
 */
public abstract class ExRoboDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }
}
