package com.launchdarkly.android;

/**
 * Stand-in for the LaunchDarkly Android client's user (the client is not served by Maven
 * Central): the key flags are evaluated for.
 */
public class LDUser {

	private final String key;

	LDUser(Builder builder) {
		key = builder.key;
	}

	public String getKey() {
		return key;
	}

	public static class Builder {

		private final String key;

		public Builder(String key) {
			this.key = key;
		}

		public LDUser build() {
			return new LDUser(this);
		}
	}
}
