package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * What the device sends when it registers with an activation code: hashed Android id, serial
 * number, hashed IMEI, and the MDM device id when there is one.
 */
public class RegistrationDetails implements Serializable {

	private static final long serialVersionUID = 7931178326271707452L;

	private String androidId;
	private String serialNumber;
	private String imei;
	private String mdmUUID;

	public RegistrationDetails() {

	}

	public RegistrationDetails(String androidId, String serialNumber, String imei) {
		this.androidId = androidId;
		this.serialNumber = serialNumber;
		this.imei = imei;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getImei() {
		return imei;
	}

	public String getMdmUUID() {
		return mdmUUID;
	}

	public void setMdmUUID(String mdmUUID) {
		this.mdmUUID = mdmUUID;
	}
}
