package com.obvoza.exceptions;

public class ServerNoResponseException extends RuntimeException
{
	private static final long serialVersionUID = 4811824989682017829L;

	public ServerNoResponseException(String message)
	{
		super(message);
	}

}
