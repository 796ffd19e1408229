package com.obvoza.components.categories.fragments;

/**
 * Opens the parent's row and hands it the fragment's pending runnable.
 */
class LoadDataRunnable implements Runnable {

	final RowExpandDelay parent;

	LoadDataRunnable(RowExpandDelay parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.row.setExpanded(true, parent.handler.fragment.pendingRunnable);
	}
}
