package com.obvoza.exceptions;

/**
 * Unchecked: SimpleAjaxUtils throws it undeclared, and its callers catch it by name.
 */
public class ServerDownException extends RuntimeException
{
	private static final long serialVersionUID = 5637749022797614609L;

	public ServerDownException(String message)
	{
		super(message);
	}

}
