package com.obvoza.common.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

import java.util.ArrayList;

/**
 * Helpers for scale and translation animations on views.
 *
 */
public class Animations {

	/**
	 * This method animates the scale of a view
	 * @param view - view to animate
	 * @param startValue - the starting value of the scale
	 * @param endValue - the final value of the scale
	 * @param duration - the duration of the animation
	 * @param repeats - how many times to repeat the animation
	 * @param startDelay - how many milliseconds to wait before starting the animation
	 * @param interpolator - specifies the interpolation of the animation
	 * @param endAction - an optional action to use when the animation ends
	 * @return the started animator set
	 */
	public static AnimatorSet animateScale(View view, 
		float startValue, 
		float endValue, 
		int duration, 
		int repeats,
		long startDelay, 
		TimeInterpolator interpolator,
		Runnable endAction){

		// Both axes share start, end, duration, repeats and interpolator, so the view scales
		// evenly.
		ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, 
			"scaleX", new float[]{startValue, endValue});
		ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, 
			"scaleY", new float[]{startValue, endValue});

		scaleDownX.setDuration(duration);
		scaleDownY.setDuration(duration);
		
		// With a null interpolator each animator keeps its default.
		if(interpolator != null){
			scaleDownX.setInterpolator(interpolator);
			scaleDownY.setInterpolator(interpolator);
		}
		
		// repeats counts extra runs: 2 plays three times. ValueAnimator.INFINITE never ends on its
		// own, so endAction then never runs.
		scaleDownX.setRepeatCount(repeats);
		scaleDownY.setRepeatCount(repeats);

		AnimatorSet scaleDown = new AnimatorSet();
		// The delay is set on the set as a whole, so both axes start together after it.
		scaleDown.setStartDelay(startDelay);
		scaleDown.play(scaleDownX).with(scaleDownY);
		if(endAction != null){		
			scaleDown.addListener(new ScaleAnimationEndListener(endAction));
		}
		scaleDown.start();
		return scaleDown;
	}

	/**
	 * Slides a view between its origin and the given offsets
	 * @param view -  the view to animate
	 * @param isSlideIn - if true, the view will slide to the target offsets, else it will slide to 0
	 * @param targetX - the target offset on the X axis. The view will slide to offsetX if isSlideIn is true
	 * @param targetY - the target offset on the Y axis. The view will slide to offsetY if isSlideIn is true
	 * @param duration - the duration of the animation
	 * @param startDelay - how many milliseconds to wait before starting the animation
	 * @param interpolator - specifies the interpolation of the animation
	 * @param endAction - an optional action to use when the animation ends
	 * @return always null
	 */
	public static Void animateSlide(View view, 
		boolean isSlideIn, 
		int targetX,
		int targetY,
		int duration, 
		long startDelay, 
		TimeInterpolator interpolator,
		Runnable endAction){
			
		// Sliding in goes from 0 to the target and sliding out from the target back to 0; with
		// targetX 300, in runs 0 to 300 and out runs 300 to 0.
		float afterX = isSlideIn ? targetX : 0;
		float afterY = isSlideIn ? targetY : 0;
		float beforeX = isSlideIn ? 0 : targetX;
		float beforeY = isSlideIn ? 0 : targetY;
			
		ObjectAnimator translateX = ObjectAnimator.ofFloat(view, 
			"translationX", new float[]{beforeX, afterX});
		ObjectAnimator translateY = ObjectAnimator.ofFloat(view, 
			"translationY", new float[]{beforeY, afterY});

		// A null interpolator keeps the default.
		if (interpolator != null) {
			translateX.setInterpolator(interpolator);
			translateY.setInterpolator(interpolator);
		}
			
		translateX.setDuration(duration);
		translateY.setDuration(duration);
		
		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.play(translateX).with(translateY);
			
		if(endAction != null){			
			 scaleDown.addListener(new SlideAnimationEndListener(endAction));	
		}
		scaleDown.setStartDelay(startDelay);

		scaleDown.start();
		// The set is not returned, so callers cannot cancel or await the slide.
		return null;
	}
	
	/**
	 * Moves all given views together along the Y axis
	 * @param views - the views to animate; nothing happens if null or empty
	 * @param from - the starting Y translation
	 * @param to - the final Y translation
	 * @param duration - the duration of the animation
	 */
	public static void translateViewsY(ArrayList<View> views, 
		float from, 
		float to, 
		long duration){
			
		// A null or empty list starts no animation.
		if (views == null || views.size() == 0){
			return;
		}

		ArrayList<Animator> list = new ArrayList<Animator>();
		// Every view jumps to from at start, whatever its current translation, so all stay
		// aligned.
		for (View v : views){
			ObjectAnimator animation = ObjectAnimator.ofFloat(v, 
				"translationY", new float[]{from, to});
			animation.setDuration(duration);
			list.add(animation);
		}
		
		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.playTogether(list);
		scaleDown.start();
	}	
	
	/**
	 * Moves a single view along the Y axis
	 * @param view - the view to animate
	 * @param from - the starting Y translation
	 * @param to - the final Y translation
	 * @param duration - the duration of the animation
	 */
	public static void translateViewY(View view, 
		float from, 
		float to, 
		long duration){
			
		// The view jumps to from at start rather than moving from its current translation.
		ObjectAnimator animation = ObjectAnimator.ofFloat(view, 
			"translationY", new float[]{from, to});
		animation.setDuration(duration);

		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.play(animation);
		scaleDown.start();
	}	
	
}
