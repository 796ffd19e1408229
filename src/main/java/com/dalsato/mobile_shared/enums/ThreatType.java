/*
 * Five threat kinds, from APPLICATION to DEVICE_DETECTED_ATTRIBUTE.
 */
package com.dalsato.mobile_shared.enums;

public enum ThreatType {
	APPLICATION,	
	PROPERTY,
	PROFILE,
	NETWORK_CERTIFICATE,
	DEVICE_DETECTED_ATTRIBUTE;
}
