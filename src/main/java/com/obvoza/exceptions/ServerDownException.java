package com.obvoza.exceptions;

/**
 * Checked, unlike ServerException, so callers must catch or declare it.
 */
public class ServerDownException extends Exception
{
	private static final long serialVersionUID = 5637749022797614609L;

	public ServerDownException(String message)
	{
		super(message);
	}

}
