package com.obvoza.exceptions;

/**
 * Unchecked; the four constructors cover every message and cause combination and pass them to
 * RuntimeException.
 */
public class NetworkConnectException extends RuntimeException
{
	private static final long serialVersionUID = 4373439313553842378L;

	public NetworkConnectException()
	{
		super();
	}

	public NetworkConnectException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public NetworkConnectException(String detailMessage)
	{
		super(detailMessage);
	}

	public NetworkConnectException(Throwable throwable)
	{
		super(throwable);
	}

}
