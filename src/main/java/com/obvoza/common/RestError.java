package com.obvoza.common;

/**
 * The error body the server sends with a failed call, read from JSON by Gson. messageTextCode
 * selects the localized text and parameters fill its {0}, {1}... placeholders.
 */
public class RestError {
	private int code;
	private String message;
	private String developerMessage;
	private int messageTextCode;
	private String[] parameters;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDeveloperMessage() {
		return developerMessage;
	}

	public int getMessageTextCode() {
		return messageTextCode;
	}

	public String[] getParameters() {
		return parameters;
	}
}
