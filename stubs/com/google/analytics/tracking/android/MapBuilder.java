package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder (the v3 SDK is not served by Maven Central):
 * builds the parameter map of one hit.
 */
public class MapBuilder {

	private final Map<String, String> params = new HashMap<String, String>();

	/** An event hit of the given category and action, with an optional label and value. */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.set("&t", "event");
		builder.set("&ec", category);
		builder.set("&ea", action);
		builder.set("&el", label);
		builder.set("&ev", value == null ? null : Long.toString(value));
		return builder;
	}

	/** Sets a parameter; a null value leaves it out. */
	public MapBuilder set(String name, String value) {
		if (value == null) {
			params.remove(name);
		} else {
			params.put(name, value);
		}
		return this;
	}

	/** A copy of the parameters set so far. */
	public Map<String, String> build() {
		return new HashMap<String, String>(params);
	}
}
