package com.obvoza.components.categories.fragments;

import android.graphics.drawable.Drawable;

/**
 * Icon and label are set once in the constructor and have no setters.
 */
class AppEntry {

	final MyAppsFragment fragment;
	private final Drawable icon;

	private final String label;

	public AppEntry(MyAppsFragment fragment, Drawable icon, String label) {
		this.fragment = fragment;
		this.icon = icon;
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}
}
