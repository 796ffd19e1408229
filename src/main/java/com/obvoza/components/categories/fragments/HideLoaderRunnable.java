package com.obvoza.components.categories.fragments;

import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * Replaces the loading indicator with the given view: the indicator is hidden first, then the view
 * is shown.
 */
class HideLoaderRunnable implements Runnable {

	final MyAppsFragment fragment;
	final AVLoadingIndicatorView indicator;
	final View view;

	HideLoaderRunnable(MyAppsFragment fragment, AVLoadingIndicatorView indicator, View view) {
		this.fragment = fragment;
		this.indicator = indicator;
		this.view = view;
	}

	@Override
	public void run() {
		indicator.hide();

		view.setVisibility(View.VISIBLE);
	}

}
