package com.obvoza.retry_msg.type;

/**
 * All the possible types of retry messages. Each retry handler is associated with one of these types.
 */
public enum RetryMsgType
{
	NONE,
	/**
	 * Retry messages store this by name(), so renaming a constant changes what saved messages
	 * hold.
	 */
	GENERAL,
	GENERAL_OVERRIDE,
	THREAT_LIST,
	APP_LIST,
	DEVICE_CONFIGURATION,
	PROPERTIES_LIST,
	POLICY,
	DESCRIPTIONS,
	SERVER_ATTRIBUTES,

	/**
	 * SMS messages
	 */
	SMS_LIST,
	SMS_SCAN,
	DEVICE_DETECTED_ATTRIBUTES,
	ODD
}
