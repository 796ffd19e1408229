/*
 * Serializable record of one Wi-Fi sighting, holding a timestamp, a BSSID and an SSID that are set
 * once in the constructor and have no setters.
 */
package com.obvoza.common.model;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WifiEntry implements Serializable{
	private long timestamp;
	private String bssid;
	private String ssid;

	public WifiEntry(long timestamp, String bssid, String ssid) {
		this.timestamp = timestamp;
		this.bssid = bssid;
		this.ssid = ssid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getBssid() {
		return bssid;
	}

	public String getSsid() {
		return ssid;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SSID: ").append(ssid)
				.append(", BSSID: ").append(bssid)
				.append(", Timestamp: ").append(timestamp);
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses SSID and BSSID only and ignores the timestamp, so the same access point
		// seen at two times is equal. EqualsBuilder treats two null fields as equal.
		if (!(obj instanceof WifiEntry))
			return false;
		if (obj == this)
			return true;

		WifiEntry rhs = (WifiEntry) obj;
		return new EqualsBuilder(). 
		append(ssid, rhs.getSsid()).
		append(bssid, rhs.getBssid()).
		isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, which keeps hashCode consistent with
		// equals.
		return new HashCodeBuilder(17, 31). // two prime numbers
				append(ssid).
				append(bssid).
				toHashCode();
	}
}
