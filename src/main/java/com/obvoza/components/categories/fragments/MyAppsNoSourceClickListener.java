package com.obvoza.components.categories.fragments;

import android.view.View;

/**
 * Same call as the source listener, but always with NA and a null package name.
 */
class MyAppsNoSourceClickListener implements View.OnClickListener {

	final MyAppsFragment fragment;

	MyAppsNoSourceClickListener(MyAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		this.fragment.activity.openAppAnalysis(InstallSource.NA, null, this.fragment.callback);
	}

}
