package org.joda.time.d;

import org.joda.time.format.DateTimeFormat;

/**
 * Adapter for joda-time's {@link DateTimeFormat} (package org.joda.time.format) under the
 * shortened name the app's code uses.
 */
public final class a_2 {

	private a_2() {
	}

	/** DateTimeFormat.forPattern(pattern) */
	public static d a(String pattern) {
		return new d(DateTimeFormat.forPattern(pattern));
	}

	/** DateTimeFormat.mediumDateTime(): a date with its time, in the default locale's style. */
	public static d a() {
		return new d(DateTimeFormat.mediumDateTime());
	}
}
