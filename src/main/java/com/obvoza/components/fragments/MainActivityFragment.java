package com.obvoza.components.fragments;

import android.content.Context;

import com.obvoza.components.activities.MainActivity;

/**
 * Base for the fragments MainActivity swaps into its container. The hosting MainActivity is kept
 * in activity (and mainActivity, the same object) from onAttach until onDetach; both are null
 * while the fragment is detached.
 */
public abstract class MainActivityFragment extends BasicFragment {

    public MainActivity activity;

    public MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
            mainActivity = activity;
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        mainActivity = null;
        super.onDetach();
    }
}
