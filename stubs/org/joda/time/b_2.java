package org.joda.time;

/**
 * Adapter for joda-time's {@link DateTime} under the shortened name the app's code uses; each
 * member hands on to the DateTime it wraps.
 */
public final class b_2 {

	final DateTime dateTime;

	public b_2(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	/** The wrapped joda-time value, for the other adapters. */
	public DateTime toDateTime() {
		return dateTime;
	}

	/** Now, in the default zone. */
	public b_2() {
		this(new DateTime());
	}

	/** Now, in the given zone. */
	public b_2(i zone) {
		this(new DateTime(zone.zone));
	}

	public b_2(long millis) {
		this(new DateTime(millis));
	}

	public b_2(long millis, i zone) {
		this(new DateTime(millis, zone.zone));
	}

	/** DateTime.now(zone) */
	public static b_2 a(i zone) {
		return new b_2(DateTime.now(zone.zone));
	}

	/** DateTime.now() */
	public static b_2 c_() {
		return new b_2(DateTime.now());
	}

	/** getMillis() */
	public long a() {
		return dateTime.getMillis();
	}

	/** plusDays(days) */
	public b_2 a(int days) {
		return new b_2(dateTime.plusDays(days));
	}

	/** plusHours(hours) */
	public b_2 b(int hours) {
		return new b_2(dateTime.plusHours(hours));
	}

	/** minusDays(days) */
	public b_2 c(int days) {
		return new b_2(dateTime.minusDays(days));
	}

	/** withMillis(millis) */
	public b_2 a_(long millis) {
		return new b_2(dateTime.withMillis(millis));
	}

	/** toString(pattern) */
	public String a(String pattern) {
		return dateTime.toString(pattern);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof b_2 && dateTime.equals(((b_2) o).dateTime);
	}

	@Override
	public int hashCode() {
		return dateTime.hashCode();
	}

	@Override
	public String toString() {
		return dateTime.toString();
	}
}
