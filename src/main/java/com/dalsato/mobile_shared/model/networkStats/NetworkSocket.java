package com.dalsato.mobile_shared.model.networkStats;

import java.io.Serializable;

/**
 * One socket from the kernel's tables: protocol (tcp, tcp6, udp, udp6), both ends, state and the
 * uid that owns it.
 */
public class NetworkSocket implements Serializable {

	private static final long serialVersionUID = -6716993372004771346L;

	private String protocol;
	private String localAddress;
	private int localPort;
	private String remoteAddress;
	private int remotePort;
	private String state;
	private int uid;
	private long timestamp;

	public NetworkSocket() {

	}

	public String getProtocol() {
		return protocol;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public int getLocalPort() {
		return localPort;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public String getState() {
		return state;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
