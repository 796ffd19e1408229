/*
 * Enumerates notification kinds, each with optional description text; several kinds share the same
 * alert text.
 */
package com.dalsato.mobile_shared.enums;

public enum NotificationType {
	APP_ALERT("Found a malicious app"),
	VERSION_UPDATE("Tap to activate Sample Shield with the latest version"), 	
	APP_UPLOAD, 	
	APP_UPLOAD_REQUEST, 	
	APP_METADATA_UPDATED, 	
	LOG_UPLOAD, 	
	THREAT_CHANGE("Found a malicious app"), 	
	CONFIGURATION_CHANGE, 	
	CLIENT_VERSION_UPDATE, 	
	WAKE_UP_VOIP, 	
	WAKE_UP_SILENT,
	TF_CHANGE("Found a malicious app"),
    POLICY_CHANGE("Found a malicious app"),
	ATTRIBUTE_DETECTED_ON_SERVER("Found a malicious app"),
    VAULTO_REGISTER,
    VAULTO_PUSH,
    PROPERTIES_UPLOAD;

	private String _description;
	/**
	 * Constants declared without text go through this constructor, so their description stays
	 * null, e.g. APP_UPLOAD.
	 */
	private NotificationType(){ _description = null;}
	private NotificationType(String description) {
		this._description = description;
	}

	/**
	 * Returns null for constants that were given no text, such as LOG_UPLOAD.
	 */
	public String getDescription()
	{
		return this._description;
	}
}
