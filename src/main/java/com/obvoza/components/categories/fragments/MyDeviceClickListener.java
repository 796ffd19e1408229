package com.obvoza.components.categories.fragments;

import android.view.View;

/**
 * Any click closes the fragment's panel.
 */
class MyDeviceClickListener implements View.OnClickListener {

	final MyDeviceFragment fragment;

	MyDeviceClickListener(MyDeviceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		this.fragment.closePanel();
	}

}
