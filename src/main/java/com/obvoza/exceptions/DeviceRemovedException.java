package com.obvoza.exceptions;

/**
 * Unchecked, and it can only be built with a message.
 */
public class DeviceRemovedException extends RuntimeException
{
	private static final long serialVersionUID = 4971783796036163301L;

	public DeviceRemovedException(String message)
	{
		super(message);
	}

}
