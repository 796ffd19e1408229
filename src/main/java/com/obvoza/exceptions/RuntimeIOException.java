package com.obvoza.exceptions;

/**
 * Unchecked I/O wrapper; DeviceConfigurationException extends it, and ServerException accepts it
 * as cause.
 */
public class RuntimeIOException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public RuntimeIOException()
	{
		super();
	}

	public RuntimeIOException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public RuntimeIOException(String detailMessage)
	{
		super(detailMessage);
	}

	public RuntimeIOException(Throwable wrappedException)
	{
		super(wrappedException);
	}

}
