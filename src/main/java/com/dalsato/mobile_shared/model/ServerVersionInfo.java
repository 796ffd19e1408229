package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * Push message carrying the API version of the server.
 */
public class ServerVersionInfo extends BasicNotificationModel implements Serializable {

	private static final long serialVersionUID = -6449873004916036563L;

	private String version;

	public ServerVersionInfo() {

	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
