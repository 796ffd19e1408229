package com.obvoza.exceptions;

public class PlayServicesException extends FriendlyException
{
	private static final long serialVersionUID = 5131769675322161022L;

	/**
	 * The no-argument form always supplies a fixed message about Play Services.
	 */
	public PlayServicesException()
	{
		super("Your device does not support Google Play Services. Please install Google Play Store.");
	}

	public PlayServicesException(String message)
	{
		super(message);
	}

}
