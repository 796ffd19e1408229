package com.obvoza.exceptions;

/**
 * Unchecked; PlayServicesException extends it, so catching this catches both.
 */
public class FriendlyException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FriendlyException(String message)
	{
		super(message);
	}
}
