package com.sothree.slidinguppanel;

import android.view.View;

/**
 * Adapter for the sliding panel library's {@link SlidingUpPanelLayout.PanelSlideListener} under
 * the shortened name the app's code uses: the library's callbacks are handed on to the shortened
 * ones, with the states given as {@link f}.
 */
public interface e extends SlidingUpPanelLayout.PanelSlideListener {

	/** onPanelSlide */
	void a(View panel, float slideOffset);

	/** onPanelStateChanged */
	void a(View panel, f previousState, f newState);

	@Override
	default void onPanelSlide(View panel, float slideOffset) {
		a(panel, slideOffset);
	}

	@Override
	default void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
			SlidingUpPanelLayout.PanelState newState) {
		a(panel, f.a(previousState), f.a(newState));
	}
}
