package com.dalsato.mobile_shared.model;

import com.dalsato.mobile_shared.enums.ConnectionType;

import java.io.Serializable;

/**
 * The kind of network the device is connected through, reported on every connectivity change.
 */
public class DeviceConnection implements Serializable {

	private static final long serialVersionUID = -1562870036851694216L;

	private ConnectionType connectionType;

	public DeviceConnection() {

	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}
}
