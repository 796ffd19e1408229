package com.dalsato.mobile_shared.model.networkStats;

import java.io.Serializable;

/**
 * One device state at a point in time, e.g. "screen_on" = "true".
 */
public class DeviceEvent implements Serializable {

	private static final long serialVersionUID = -1406526046766002387L;

	private long timestamp;
	private String name;
	private String value;

	public DeviceEvent() {

	}

	public DeviceEvent(long timestamp, String name, String value) {
		this.timestamp = timestamp;
		this.name = name;
		this.value = value;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Events with the same name and value are the same state, whenever they were seen.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DeviceEvent other = (DeviceEvent) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		int result = name == null ? 0 : name.hashCode();
		result = 31 * result + (value == null ? 0 : value.hashCode());
		return result;
	}
}
