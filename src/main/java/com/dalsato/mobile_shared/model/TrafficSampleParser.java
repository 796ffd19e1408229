package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * One traffic sample: bytes received and sent on an interface since the last sample, when, whether
 * the battery was charging, and the API call that caused it.
 */
public class TrafficSampleParser implements Serializable {

	private static final long serialVersionUID = -2262526416830913797L;

	private String mIface;
	private long mBytesReceived;
	private long mBytesSent;
	private long mTimestamp;
	private boolean mBatteryCharging;
	private String mApi;

	public TrafficSampleParser(String iface, long bytesReceived, long bytesSent, long timestamp, boolean batteryCharging, String api) {
		this.mIface = iface;
		this.mBytesReceived = bytesReceived;
		this.mBytesSent = bytesSent;
		this.mTimestamp = timestamp;
		this.mBatteryCharging = batteryCharging;
		this.mApi = api;
	}

	/**
	 * Writes "iface,received,sent,timestamp,charging,api" and the platform line separator, the
	 * same line form ConnectivitySampleParser writes.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(mIface).append(",").append(mBytesReceived).append(",").append(mBytesSent).append(",")
				.append(mTimestamp).append(",").append(mBatteryCharging).append(",").append(mApi)
				.append(System.getProperty("line.separator"));
		return builder.toString();
	}

	public static class TrafficSampleParserBuilder {

		private String mIface;
		private long mBytesReceived;
		private long mBytesSent;
		private long mTimestamp;
		private boolean mBatteryCharging;
		private String mApi;

		public TrafficSampleParserBuilder iface(String iface) {
			this.mIface = iface;
			return this;
		}

		public TrafficSampleParserBuilder bytesReceived(long bytesReceived) {
			this.mBytesReceived = bytesReceived;
			return this;
		}

		public TrafficSampleParserBuilder bytesSent(long bytesSent) {
			this.mBytesSent = bytesSent;
			return this;
		}

		public TrafficSampleParserBuilder timestamp(long timestamp) {
			this.mTimestamp = timestamp;
			return this;
		}

		public TrafficSampleParserBuilder batteryCharging(boolean batteryCharging) {
			this.mBatteryCharging = batteryCharging;
			return this;
		}

		public TrafficSampleParserBuilder api(String api) {
			this.mApi = api;
			return this;
		}

		public TrafficSampleParser build() {
			return new TrafficSampleParser(mIface, mBytesReceived, mBytesSent, mTimestamp, mBatteryCharging, mApi);
		}
	}
}
