package com.launchdarkly.android;

/**
 * Stand-in for the LaunchDarkly Android client's exception (the client is not served by Maven
 * Central).
 */
public class LaunchDarklyException extends Exception {

	private static final long serialVersionUID = 1L;

	public LaunchDarklyException(String message) {
		super(message);
	}
}
