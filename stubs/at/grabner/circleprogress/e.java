package at.grabner.circleprogress;

/**
 * Stand-in for the animation state listener of the circle progress view library (not served by
 * Maven Central), under the shortened name the app's code uses.
 */
public interface e {

	/** Called with each new animation state of the view. */
	void a(d state);
}
