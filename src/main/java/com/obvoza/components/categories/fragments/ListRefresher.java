/*
 * Runnable that clears the loading state of the fragment's adapter and then tells the adapter to
 * redraw its rows.
 */
package com.obvoza.components.categories.fragments;

class ListRefresher implements Runnable {
	final BaseCategoryListFragment fragment;

	ListRefresher(BaseCategoryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.adapter.hideLoading();
		fragment.adapter.notifyDataSetChanged();
	}
}
