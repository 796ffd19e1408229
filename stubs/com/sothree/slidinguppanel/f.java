package com.sothree.slidinguppanel;

/**
 * Adapter for the sliding panel library's {@link SlidingUpPanelLayout.PanelState} under the
 * shortened name the app's code uses. Each constant stands for the library state of its name.
 */
public enum f {
	EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING;

	/** The constant for a library state. */
	public static f a(SlidingUpPanelLayout.PanelState state) {
		return state == null ? null : valueOf(state.name());
	}

	/** The library state this constant stands for. */
	public SlidingUpPanelLayout.PanelState a() {
		return SlidingUpPanelLayout.PanelState.valueOf(name());
	}
}
