package com.obvoza.components.categories.fragments;

import android.view.View;

import java.util.ArrayList;

// display results and set Loading animation off
class AppAnalysisResultsUpdater implements Runnable {

    final ArrayList items;
    final AppAnalysisFragment fragment;

    AppAnalysisResultsUpdater(AppAnalysisFragment fragment, ArrayList items){
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Changes view visibility, so it must run on the UI thread. The loader is hidden before the
     * list shows, and items are passed to updateAppList as given.
     */
    @Override
    public void run() {
        // hide loader and show main layout
        fragment.loadingIndicator.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);

        // set app analysis data to list
        fragment.updateAppList(items);
    }
}
