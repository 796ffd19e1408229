package com.obvoza.common.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * This class represents an animator that animates the size of a GUI component.
 */
public class ResizeAnimation extends Animation {

	private View view;
	private float startWidth;
	private float startHeight;	
	private float endWidth;
	private float endHeight;
	
	/**
	 * Constructor for the animator
	 * @param view - the view that holds the GUI component (button or view) to animate
	 */
	public ResizeAnimation(View view, 
		float startWidth, 
		float startHeight,
		float endWidth, 
		float endHeight, Runnable endCall) {
			
		this.endHeight = endHeight;
		this.endWidth = endWidth;
		this.startHeight = startHeight;
		this.startWidth = startWidth;
		this.view = view;
		// The duration is fixed at 150 ms; call setDuration after construction to change it.
		this.setDuration(150);		
		this.setAnimationListener(new ResizeAnimationListener(this, endCall));
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		// Linear blend between the two sizes: start 100, end 300 and time 0.5 give 200.
		// Overshooting interpolators can push the size past either end.
		float height = 
			(endHeight - startHeight) * interpolatedTime + startHeight;
			
		float width = 
			(endWidth - startWidth) * interpolatedTime + startWidth;
			
		// The view must already have layout params, or this throws.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		
		// The cast truncates, so 199.9 becomes 199.
		p.height = (int) height;
		p.width = (int) width;
			
		// Without requestLayout the changed params would not take effect.
		view.requestLayout();

	}
}
