package com.obvoza.components.categories.fragments;

import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * Same swap as the apps screen: the indicator is hidden first, then the given view is made
 * visible.
 */
class MyNetworkHideLoaderRunnable implements Runnable {

	final MyNetworkFragment fragment;
	final AVLoadingIndicatorView indicator;
	final View view;

	MyNetworkHideLoaderRunnable(MyNetworkFragment fragment, AVLoadingIndicatorView indicator, View view) {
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
