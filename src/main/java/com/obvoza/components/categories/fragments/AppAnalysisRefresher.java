/*
 * Runnable that, each time it runs, asks the held AppAnalysisFragment to reload its app list.
 */
package com.obvoza.components.categories.fragments;

class AppAnalysisRefresher implements Runnable {

    final AppAnalysisFragment fragment;

    AppAnalysisRefresher(AppAnalysisFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadAppList();
    }
}
