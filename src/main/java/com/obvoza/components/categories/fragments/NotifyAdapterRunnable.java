package com.obvoza.components.categories.fragments;

class NotifyAdapterRunnable implements Runnable {

	final UiThreadRunnable outer;

	NotifyAdapterRunnable(UiThreadRunnable outer) {
		this.outer = outer;
	}

	/**
	 * Skipped for a null or empty list. With 3 items, index 2 passes and index 3 does not.
	 */
	@Override
	public void run() {
		// Only act when the stored index points at an existing item
		if (outer.fragment.items != null && outer.fragment.items.size() > 0 && outer.fragment.items.size() > outer.fragment.index) {
			outer.fragment.recyclerView.smoothScrollToPosition(outer.fragment.index);
		}
	}
}
