package com.obvoza.exceptions;

/**
 * Unchecked; each constructor passes message and cause straight through to RuntimeException.
 */
public class PolicyDownloadException extends RuntimeException
{
	public PolicyDownloadException()
	{
		super();
	}

	public PolicyDownloadException(String exceptionMessage)
	{
        super(exceptionMessage);
	}

	public PolicyDownloadException(String exceptionMessage, Throwable throwable)
	{
		super(exceptionMessage, throwable);
	}

    public PolicyDownloadException(Throwable throwable)
    {
        super(throwable);
    }

}
