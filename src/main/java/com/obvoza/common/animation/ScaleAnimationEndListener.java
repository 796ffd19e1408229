package com.obvoza.common.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/*
 * Runs the end action once the scale animation set is over
 * */
class ScaleAnimationEndListener extends AnimatorListenerAdapter {

	final Runnable endAction;

	ScaleAnimationEndListener(Runnable endAction) {
		this.endAction = endAction;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		this.endAction.run();
	}
}
