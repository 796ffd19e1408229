package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * The small configuration a code registration answers with: where the device's server is, the
 * server API version, and the hashed device id that every later URL names.
 */
public class LeanDeviceConfiguration implements Serializable {

	private static final long serialVersionUID = 2952465880418230815L;

	private String server;
	private String http;
	private String serverVersion;
	private String hashedDeviceId;

	public LeanDeviceConfiguration() {

	}

	public String getServer() {
		return server;
	}

	public String getHttp() {
		return http;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public String getHashedDeviceId() {
		return hashedDeviceId;
	}
}
