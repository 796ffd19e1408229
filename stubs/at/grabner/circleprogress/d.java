package at.grabner.circleprogress;

/**
 * Stand-in for the animation state of the circle progress view library (not served by Maven
 * Central), under the shortened name the app's code uses.
 */
public enum d {
	/** Neither animating nor spinning. */
	IDLE,
	/** Spinning without a value, between e() and d() of {@link CircleProgressView}. */
	SPINNING,
	/** Moving the value towards a target. */
	ANIMATING
}
