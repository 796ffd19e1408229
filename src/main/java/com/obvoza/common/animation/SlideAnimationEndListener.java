package com.obvoza.common.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/*
 * Runs the end action once the slide animation set is over
 * */
class SlideAnimationEndListener extends AnimatorListenerAdapter {

	final Runnable endAction;

	SlideAnimationEndListener(Runnable endAction) {
		this.endAction = endAction;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		this.endAction.run();
	}
}
