package com.launchdarkly.android;

/**
 * Stand-in for the LaunchDarkly Android client's flag change listener (the client is not served
 * by Maven Central).
 */
public interface FeatureFlagChangeListener {

	void onFeatureFlagChange(String flagKey);
}
