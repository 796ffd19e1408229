package org.joda.time.d;

import org.joda.time.b_2;
import org.joda.time.format.DateTimeFormatter;

/**
 * Adapter for joda-time's {@link DateTimeFormatter} under the shortened name the app's code uses.
 */
public final class d {

	private final DateTimeFormatter formatter;

	d(DateTimeFormatter formatter) {
		this.formatter = formatter;
	}

	/** print(instant) */
	public String a(b_2 dateTime) {
		return formatter.print(dateTime.toDateTime());
	}

	/** parseDateTime(text) */
	public b_2 b(String text) {
		return new b_2(formatter.parseDateTime(text));
	}
}
