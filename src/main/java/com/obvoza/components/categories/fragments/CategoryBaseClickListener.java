package com.obvoza.components.categories.fragments;

import android.view.View;

/**
 * Any click on the attached view closes the fragment's panel.
 */
class CategoryBaseClickListener implements View.OnClickListener {

	final CategoryBaseFragment fragment;

	CategoryBaseClickListener(CategoryBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.closePanel();
	}

}
