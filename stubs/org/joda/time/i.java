package org.joda.time;

/**
 * Adapter for joda-time's {@link DateTimeZone} under the shortened name the app's code uses.
 * Only the UTC zone ({@code i.a}) is called.
 */
public final class i {

	public static final i a = new i(DateTimeZone.UTC);

	final DateTimeZone zone;

	i(DateTimeZone zone) {
		this.zone = zone;
	}

	@Override
	public String toString() {
		return zone.toString();
	}
}
