package com.obvoza.exceptions;

/**
 * Unchecked; only a message constructor is provided.
 */
public class MiTMException extends RuntimeException
{
	private static final long serialVersionUID = -3429600032073755301L;

	public MiTMException(String message)
	{
		super(message);
	}
}
