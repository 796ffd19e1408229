package com.dalsato.mobile_shared.model.networkStats;

import java.io.Serializable;

/**
 * Bytes and packets one uid received and sent, as the kernel counts them. initial marks the first
 * collection after the counters were last reset.
 */
public class UidStats implements Serializable {

	private static final long serialVersionUID = 8870063829006012434L;

	private int uid;
	private long rxBytes;
	private long txBytes;
	private long rxPackets;
	private long txPackets;
	private long timestamp;
	private boolean initial;

	public UidStats() {

	}

	public int getUid() {
		return uid;
	}

	public long getRxBytes() {
		return rxBytes;
	}

	public long getTxBytes() {
		return txBytes;
	}

	public long getRxPackets() {
		return rxPackets;
	}

	public long getTxPackets() {
		return txPackets;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isInitial() {
		return initial;
	}

	public void setInitial(boolean initial) {
		this.initial = initial;
	}

	/**
	 * Equal counters for the same uid are the same sample, whenever it was taken.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		UidStats other = (UidStats) obj;
		return uid == other.uid && rxBytes == other.rxBytes && txBytes == other.txBytes
				&& rxPackets == other.rxPackets && txPackets == other.txPackets;
	}

	@Override
	public int hashCode() {
		int result = uid;
		result = 31 * result + (int) (rxBytes ^ (rxBytes >>> 32));
		result = 31 * result + (int) (txBytes ^ (txBytes >>> 32));
		result = 31 * result + (int) (rxPackets ^ (rxPackets >>> 32));
		result = 31 * result + (int) (txPackets ^ (txPackets >>> 32));
		return result;
	}
}
