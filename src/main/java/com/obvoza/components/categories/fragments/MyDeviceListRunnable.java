package com.obvoza.components.categories.fragments;

import java.util.ArrayList;

/**
 * Keeps the list reference it was given, not a copy, and passes it with the flag to updateItems
 * when run.
 */
class MyDeviceListRunnable implements Runnable {

	final MyDeviceFragment fragment;
	final ArrayList items;
	final boolean flag;

	MyDeviceListRunnable(MyDeviceFragment fragment, ArrayList items, boolean flag) {
		this.fragment = fragment;
		this.items = items;
		this.flag = flag;
	}

	@Override
	public void run() {
		this.fragment.updateItems(this.items, this.flag);

	}

}
