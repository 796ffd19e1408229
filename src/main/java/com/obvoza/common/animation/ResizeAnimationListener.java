/*
 * Runs an optional callback when a ResizeAnimation ends and ignores start and repeat events.
 * ResizeAnimation attaches one of these in its constructor.
 */
package com.obvoza.common.animation;

import android.view.animation.Animation;

/*
 * Listener class for when the animation is over
 * */
class ResizeAnimationListener implements Animation.AnimationListener {

	final ResizeAnimation owner;
	final Runnable endAction;

	ResizeAnimationListener(ResizeAnimation owner, Runnable endAction) {
		this.owner = owner;
		this.endAction = endAction;
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A null callback is allowed and is simply skipped.
		if(this.endAction != null){this.endAction.run();}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
};
