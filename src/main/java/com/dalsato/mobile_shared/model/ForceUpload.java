package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * Push message asking the device to upload the APK of one app.
 */
public class ForceUpload extends BasicNotificationModel implements Serializable {

	private static final long serialVersionUID = -3033717793414520484L;

	private String appId;

	public ForceUpload() {

	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
