package com.obvoza.exceptions;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class MessageHandleException extends Exception
{
	
	public MessageHandleException()
	{
		super();	
	}
	
	public MessageHandleException(String exceptionMessage)
	{
		super(exceptionMessage);	
	}
	
}
