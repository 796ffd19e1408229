package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * One reported device property: its key and value, optional extra detail, when it was seen, and
 * the last time the server signed it off.
 */
public class DeviceProperty implements Serializable {

	private static final long serialVersionUID = -4380526447003436473L;

	private String key;
	private String value;
	private String extra;
	private long eventTimestamp;
	private long lastSigTime;

	public DeviceProperty() {

	}

	/**
	 * The event time is the moment of construction.
	 */
	public DeviceProperty(String key, String value, String extra) {
		this.key = key;
		this.value = value;
		this.extra = extra;
		this.eventTimestamp = System.currentTimeMillis();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getEventTimestamp() {
		return eventTimestamp;
	}

	public void setEventTimestamp(long eventTimestamp) {
		this.eventTimestamp = eventTimestamp;
	}

	public long getLastSigTime() {
		return lastSigTime;
	}

	public void setLastSigTime(long lastSigTime) {
		this.lastSigTime = lastSigTime;
	}

	@Override
	public String toString() {
		return "DeviceProperty{key='" + key + "', value='" + value + "', extra='" + extra
				+ "', eventTimestamp=" + eventTimestamp + ", lastSigTime=" + lastSigTime + "}";
	}
}
