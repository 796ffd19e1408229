package com.obvoza.exceptions;

/**
 * Unchecked, so callers need not declare it.
 */
public class ArpException extends RuntimeException
{
	
	public ArpException()
	{
		super();
	}
	
	public ArpException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public ArpException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public ArpException(Throwable throwable)
	{
		super(throwable);
	}
	
}
