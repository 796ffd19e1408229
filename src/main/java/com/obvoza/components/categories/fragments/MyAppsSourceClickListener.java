package com.obvoza.components.categories.fragments;

import android.view.View;

/**
 * Source and package name are fixed at construction, so every click passes the same pair plus the
 * fragment's callback.
 */
class MyAppsSourceClickListener implements View.OnClickListener {

	final MyAppsFragment fragment;
	final InstallSource source;
	final String packageName;

	MyAppsSourceClickListener(MyAppsFragment fragment, InstallSource source, String packageName) {
		this.fragment = fragment;
		this.source = source;
		this.packageName = packageName;
	}

	@Override
	public void onClick(final View v) {
		this.fragment.activity.openAppAnalysis(source, packageName, this.fragment.callback);
	}
}
