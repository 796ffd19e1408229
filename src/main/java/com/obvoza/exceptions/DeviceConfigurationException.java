package com.obvoza.exceptions;

/**
 * Extends RuntimeIOException, so any catch of RuntimeIOException also catches this one.
 */
public class DeviceConfigurationException extends RuntimeIOException
{
	
	public DeviceConfigurationException()
	{
		super();
	}

    public DeviceConfigurationException(String message)
    {
        super(message);
    }

	public DeviceConfigurationException(String message, Throwable ex)
	{
		super(message, ex);
	}

    public DeviceConfigurationException(Throwable wrappedException)
    {
        super(wrappedException);
    }
    
}
