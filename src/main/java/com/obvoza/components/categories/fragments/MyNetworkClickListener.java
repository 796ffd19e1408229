package com.obvoza.components.categories.fragments;

import android.view.View;

class MyNetworkClickListener implements View.OnClickListener {

	final MyNetworkFragment fragment;

	MyNetworkClickListener(MyNetworkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		this.fragment.activity.openThreatCenter(false);
	}

}
