package com.obvoza.components.categories.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obvoza.resources.AnimRes;

class ShowWithAnimationRunnable implements Runnable {

	final MyAppsFragment fragment;

	ShowWithAnimationRunnable(MyAppsFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The layout is made visible before the slide-in starts, so the animation plays on a shown
	 * view. A fresh animation is loaded on each run.
	 */
	@Override
	public void run() {
		fragment.recentlyScannedIconsLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(fragment.activity, AnimRes.slide_in_right);
		fragment.recentlyScannedIconsLayout.startAnimation(animation);
	}

}
