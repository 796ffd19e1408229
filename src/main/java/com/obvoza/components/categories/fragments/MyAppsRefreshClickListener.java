package com.obvoza.components.categories.fragments;

import android.view.View;

/**
 * Asks the activity to open the threat center, whichever view was clicked.
 */
class MyAppsRefreshClickListener implements View.OnClickListener {

	final MyAppsFragment fragment;

	MyAppsRefreshClickListener(MyAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		this.fragment.activity.openThreatCenter(false);
	}

}
