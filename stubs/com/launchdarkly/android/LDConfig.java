package com.launchdarkly.android;

/**
 * Stand-in for the LaunchDarkly Android client's configuration (the client is not served by
 * Maven Central). It holds the values set; the local {@link LDClient} contacts no service, so
 * they are only kept.
 */
public class LDConfig {

	private final String mobileKey;
	private final int pollingIntervalMillis;
	private final int backgroundPollingIntervalMillis;
	private final boolean stream;

	LDConfig(Builder builder) {
		mobileKey = builder.mobileKey;
		pollingIntervalMillis = builder.pollingIntervalMillis;
		backgroundPollingIntervalMillis = builder.backgroundPollingIntervalMillis;
		stream = builder.stream;
	}

	public String getMobileKey() {
		return mobileKey;
	}

	@Override
	public String toString() {
		return "LDConfig{polling=" + pollingIntervalMillis + ", backgroundPolling="
				+ backgroundPollingIntervalMillis + ", stream=" + stream + "}";
	}

	public static class Builder {

		private String mobileKey;
		private int pollingIntervalMillis;
		private int backgroundPollingIntervalMillis;
		private boolean stream = true;

		public Builder setMobileKey(String mobileKey) {
			this.mobileKey = mobileKey;
			return this;
		}

		public Builder setPollingIntervalMillis(int millis) {
			pollingIntervalMillis = millis;
			return this;
		}

		public Builder setBackgroundPollingIntervalMillis(int millis) {
			backgroundPollingIntervalMillis = millis;
			return this;
		}

		public Builder setStream(boolean stream) {
			this.stream = stream;
			return this;
		}

		public LDConfig build() {
			return new LDConfig(this);
		}
	}
}
