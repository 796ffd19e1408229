package com.obvoza.components.categories.fragments;

/**
 * Can run on any thread. The adapter work is reposted to the activity's UI thread.
 */
class UiThreadRunnable implements Runnable {

	final BaseCategoryListFragment fragment;

	UiThreadRunnable(BaseCategoryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.activity.runOnUiThread(new NotifyAdapterRunnable(this));
	}
}
