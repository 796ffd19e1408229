package at.grabner.circleprogress;

/**
 * Stand-in for the progress listener of the circle progress view library (not served by Maven
 * Central), under the shortened name the app's code uses.
 */
public interface h {

	/** Called with each new value of the view. */
	void a(float value);
}
