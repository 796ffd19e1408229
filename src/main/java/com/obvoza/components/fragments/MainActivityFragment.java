package com.obvoza.components.fragments;

import android.content.Context;

import com.obvoza.components.activities.MainActivity;

/**
 * Base for the fragments MainActivity swaps into its container. The hosting MainActivity is kept
 * in activity (and mainActivity, the same object) from onAttach on; both are null until then. A
 * fragment that is left keeps its last host, so work it posted before (a delayed animation or
 * row expansion) still finds its context when it runs.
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
}
