package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * Push message telling the device that the threat factors of one app changed.
 */
public class ThreatFactorChangeNotification extends BasicNotificationModel implements Serializable {

	private static final long serialVersionUID = 2601788957342781740L;

	private String appId;

	public ThreatFactorChangeNotification() {

	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
