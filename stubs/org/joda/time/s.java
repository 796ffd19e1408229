package org.joda.time;

/**
 * Adapter for joda-time's {@link Period} under the shortened name the app's code uses.
 */
public final class s {

	final Period period;

	/** The period between two instants (standard fields). */
	public s(b_2 start, b_2 end) {
		period = new Period(start.dateTime, end.dateTime);
	}

	/** getYears() */
	public int a() {
		return period.getYears();
	}

	/** getMonths() */
	public int b() {
		return period.getMonths();
	}

	/** getHours() */
	public int c() {
		return period.getHours();
	}

	@Override
	public String toString() {
		return period.toString();
	}
}
