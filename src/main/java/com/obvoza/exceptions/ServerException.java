package com.obvoza.exceptions;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvoza.common.RestError;
import com.obvoza.common.logging.LogServices;

import java.text.MessageFormat;

/**
 * A Exception that has a message from the server
 */
public class ServerException extends RuntimeException
{
	private static final long	serialVersionUID	= 1L;
	private String				_friendlyMessage	= "";
	/**
	 * -1 means no text code was parsed from the server message.
	 */
	private int					_friendlyTextCode	= -1;
	private boolean				_hasRestError		= false;
	private RestError			_restError;

	/**
	 * Constructor
	 * 
	 * @param message Generally a response from the server.  
	 */
	public ServerException(String message)
	{	
		// Tries to read the message as RestError JSON; on success, getMessage returns the server's
		// text.
		Gson gson = new Gson();
		
		try
		{
			_restError = gson.fromJson(message, RestError.class);
			_friendlyMessage = _restError.getMessage(); 
			_friendlyTextCode = _restError.getMessageTextCode();
			_hasRestError = true;
		}
		catch (JsonSyntaxException jse)
		{
			// On a parse failure the raw text becomes the message and the text code stays -1.
			LogServices.info(MessageFormat.format("Unable to parse exception {0} from server", message));
			_friendlyMessage = message;
		}
	}
	
	public ServerException(String message, RuntimeIOException ioe)
	{
		this(message);
		// initCause is allowed here because this(message) never sets a cause.
		this.initCause(ioe);
	}
	
	/**
	 * Returns the parsed or raw text, not the null message that Throwable holds.
	 */
	@Override
	public String getMessage()
	{
		return _friendlyMessage;
	}
	
	/**
	 * 
	 * @return A indicator if there is REST error.
	 */
	public boolean hasRestError()
	{
		return _hasRestError;
	}
	
	public int getFriendlyTextCode()
	{
		return _friendlyTextCode;
	}
	
	public RestError getRestError()
	{
		return _restError;
	}
}
