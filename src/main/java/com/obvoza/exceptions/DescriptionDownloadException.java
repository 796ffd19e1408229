package com.obvoza.exceptions;

/**
 * Unchecked; each constructor passes message and cause straight through to RuntimeException.
 */
public class DescriptionDownloadException extends RuntimeException
{
	public DescriptionDownloadException()
	{
		super();	
	}
	
	public DescriptionDownloadException(String exceptionMessage)
	{
        super(exceptionMessage);
	}
	
	public DescriptionDownloadException(String exceptionMessage, Throwable throwable)
	{
		super(exceptionMessage, throwable);
	}

    public DescriptionDownloadException(Throwable throwable)
    {
        super(throwable);
    }

}
