package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Adapter for {@link MapBuilder} (stand-in for Google Analytics v3) under the shortened name the
 * app's code uses.
 */
public final class au {

	private final MapBuilder builder;

	private au(MapBuilder builder) {
		this.builder = builder;
	}

	/** MapBuilder.createEvent(category, action, label, value); the label arrives as text. */
	public static au a(String category, String action, String label, Long value) {
		return new au(MapBuilder.createEvent(category, action, label, value));
	}

	/** build() */
	public Map<String, String> a() {
		return builder.build();
	}
}
