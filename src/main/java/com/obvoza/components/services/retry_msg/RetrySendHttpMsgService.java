/*
 * Sends stored retry messages in two phases per run: first those from
 * findNonServerFailureSupported, then, unless a partial-down window is still open, those from
 * findServerFailureSupported. sendRetryMessages handles each message alone, deleting it once
 * handled or expired, and throws on server errors or a failed handler. Server outcomes update
 * TimeOutPersistenceManager and ask RetrySendMsgManager to retry later, some also stopping the
 * Error indicator of WorkingIndicatorManager.
 */
package com.obvoza.components.services.retry_msg;

import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.model.ServerDownInfo;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.exceptions.MessageHandleException;
import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.status_update.WorkingIndicatorManager;
import com.obvoza.status_update.IndicatorType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RetrySendHttpMsgService extends WakefulRoboIntentService
{
	public static boolean isRunning = false;
	
	@Inject
	TimeOutPersistenceManager mTimeOutPersistenceManager;
	
	@Inject
	RetrySendMsgManager _msgManager;
	
	@Inject
	RetryMsgDao _msgDao;
	
	@Inject
	DeviceNetworkHelper _utils;
	
	@Inject
	RetrySendMsgHandlerFactory _msgHandlerFactory;
	
	@Inject
	WorkingIndicatorManager _workingManager;
	
	public RetrySendHttpMsgService()
	{
		super("RetrySendHttpMsgService");
	}
	
	public RetrySendHttpMsgService(String name)
	{
		super(name);
	}
	
	@Override
	protected void handleWakefulIntent(Intent intent)
	{		
		boolean checkConnectivity = true;
		if (intent != null)
		{
			// className is logged as null when the extra is absent; checkConnectivity defaults to
			// true.
			LogServices.info("RetrySendHttpMsgService started from class:" + intent.getStringExtra("className"));
			checkConnectivity = intent.getBooleanExtra("checkConnectivity", true);
		}		
		if (checkConnectivity && !_utils.hasInternetAccess())
		{
			LogServices.info("Not connected to internet - exit.");
			return;
		}
		
		ServerDownInfo serverDownInfo = mTimeOutPersistenceManager.getServerDownInfo();
		if (serverDownInfo.isDown())
		{
			// High-priority messages override the full-down state, and the run goes on to the
			// sending phases below.
			if (_msgDao.hasHighPriority())
			{
				LogServices.info("Server is down, but has priority msgs (will send priority msgs)");
			}
			else 
			{
				long delayTimeInMillis = serverDownInfo.getNextTryTime() - System.currentTimeMillis();
				
				if(delayTimeInMillis > 0)
				{
					LogServices.info(String.format("Server is down, will try in: %s seconds from now", TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
					_workingManager.stopIndicator(IndicatorType.Error);
					_msgManager.retryAfter(delayTimeInMillis);
				}
				
				// Returns even when the next try time has passed, so a full-down state without
				// high-priority messages sends nothing and schedules nothing.
				return;
			}
		}
		
		List<RetryMsg> messages;
		// Repeats while the query still returns messages, which relies on sendRetryMessages
		// deleting each message it handles, skips or finds expired; the catches below can end it
		// early.
		do
		{
			try 
			{
				messages = _msgDao.findNonServerFailureSupported();
			}
			catch (Exception e) 
			{
				LogServices.error("Could not select all retry messages from DB. Exiting service.", e);
				return;
			}
			
			try 
			{
				sendRetryMessages(messages);
			} 
			catch (ServerDownException e) 
			{
				// Unlike the second phase, this does not mark the server partially down.
				LogServices.error("Got server down error in messages without server failure support!", e);
				// Each break here leaves only this loop; the second phase below still runs.
				break;
			} 
			catch (ServerNoResponseException e) 
			{
				LogServices.warning("Got 502 from server. Server is down");
				ServerDownInfo serverDownInfo2 = mTimeOutPersistenceManager.getServerDownInfo();
				
				long delayTimeInMillis = serverDownInfo2.getDelayTimeInMillis(); 
				if(delayTimeInMillis > 0)
				{
					LogServices.info(String.format("Server is down, will try again in: %s seconds from now", TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
					_workingManager.stopIndicator(IndicatorType.Error);
					_msgManager.retryAfter(delayTimeInMillis);
				}
				
				break;
			}
			catch(MessageHandleException e)
			{
				break;	
			}
		}
		while (messages != null && !messages.isEmpty());	
		
		try 
		{
			ServerDownInfo serverPartialDownInfo = mTimeOutPersistenceManager.getServerPartialDownInfo();
			// An open partial-down window stops the second phase, whether or not the delay is
			// still positive.
			if (serverPartialDownInfo.isDown())
			{
				long nextTryTime = serverPartialDownInfo.getNextTryTime();
				long delayTimeInMillis = nextTryTime - System.currentTimeMillis(); 
				
				if(delayTimeInMillis > 0)
				{
					LogServices.info(String.format("Server is partially down, not trying to send messages to server until: %s. schedule in: %s seconds from now", nextTryTime, TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
					_msgManager.retryAfter(delayTimeInMillis);
				}
				
				return;
			}
			
			// Same repeat-until-empty loop as the first phase, but any exception from
			// sendRetryMessages leaves it for the catches below.
			do
			{
				try
				{
					messages = _msgDao.findServerFailureSupported();
				}
				catch (Exception e)
				{
					LogServices.error("Could not select all retry messages from DB. Exiting service.", e);
					return;
				}
				
				sendRetryMessages(messages);
			}
			while(messages != null && !messages.isEmpty());
		} 
		catch (ServerDownException e) 
		{
			// Partial down is stored, then its info read back for the delay handed to retryAfter.
			mTimeOutPersistenceManager.setServerPartiallyDown(); // set server as partially down
			ServerDownInfo serverPartialDownInfo = mTimeOutPersistenceManager.getServerPartialDownInfo();
			
			long delayTimeInMillis = serverPartialDownInfo.getDelayTimeInMillis(); 
			if(delayTimeInMillis > 0)
			{
				LogServices.info(String.format("Server is partially down, will try again in: %s seconds from now", TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
				_msgManager.retryAfter(delayTimeInMillis);
			}
		} 
		catch (ServerNoResponseException e) 
		{
			LogServices.warning("Got 502 from server. Server is down");
			// A no-response error here records the full down state, which the next run checks
			// before sending.
			mTimeOutPersistenceManager.markServerDown(); // set server as fully down
			ServerDownInfo serverDownInfo2 = mTimeOutPersistenceManager.getServerDownInfo();
			
			long delayTimeInMillis = serverDownInfo2.getDelayTimeInMillis(); 
			if(delayTimeInMillis > 0)
			{
				LogServices.info(String.format("Server is down, will try again in: %s seconds from now", TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
				_msgManager.retryAfter(delayTimeInMillis);
			}
		}
		catch(MessageHandleException e)
		{

		}
	}

	private void sendRetryMessages(List<RetryMsg> messages) throws MessageHandleException, ServerDownException, ServerNoResponseException
	{
		if (messages == null || messages.isEmpty())
		{
			LogServices.info("No messages in retry DB");
			return;
		}
		
		// Threat-list types already handled in this call; it is rebuilt on every call, so each
		// pass of the caller's loop starts empty.
		Set<String> handledThreatListTypes = new HashSet<String>();
		
		LogServices.info("There are " + messages.size() + " messages in retry DB");
		
		boolean result = false;
		for (RetryMsg msg : messages)
		{
			String msgUrl = "";
			if (msg.targetUrl != null && !msg.targetUrl.isEmpty())
			{
				if (isBadUrl(msg.targetUrl))
				{
					_msgDao.delete(msg);
					continue;
				}
				
				// msgUrl is the URL without its query and is used only in log lines: a/b?x=1
				// becomes a/b, and with no ? the whole URL is kept.
				int queryParamIndex = msg.targetUrl.indexOf("?");
				if (queryParamIndex == -1)
				{
					queryParamIndex = msg.targetUrl.length();
				}
				msgUrl = msg.targetUrl.substring(0, queryParamIndex);
			}

			// Expired means ttl earlier than the current epoch milliseconds; such a message is
			// deleted without being sent.
			if (msg.ttl < new DateTime(DateTimeZone.UTC).getMillis())
			{
				// TTL passed - delete the message
				LogServices.warning(String.format("TTL passed for message %s. Deleting from DB.", msgUrl));
				try
				{
					_msgDao.delete(msg);
				}
				catch (Exception e)
				{
					LogServices.error("Could not delete message from DB.", e);
				}
			}
			else
			{
				String retryMsgStrType = msg.retryType;
				// retryType must be the exact name of a RetryMsgType constant; valueOf throws
				// IllegalArgumentException otherwise.
				RetryMsgType retryMsgType = RetryMsgType.valueOf(retryMsgStrType);
				
				boolean isThreatListUpdate = _msgHandlerFactory.isThreatListRetry(retryMsgType);
				
				// ensure threat list update only run once
				if(isThreatListUpdate && handledThreatListTypes.contains(retryMsgStrType))
				{
					LogServices.info("We already handled this message type: "+retryMsgStrType +". this type of messages should be handled only once. No need to handle it again");
					
					result = true;
				}
				else
				{
					RetryMsgHandler msgHandler = _msgHandlerFactory.createRetryHandler(retryMsgType);
	
					LogServices.info(String.format("Start handling msg: [%s %s]", msgUrl, retryMsgStrType));
					
					try
					{
						result = msgHandler.handleMsg(msg);
					}
					catch (ServerDownException | ServerNoResponseException e)
					{
						// The priority reset is saved before the exception leaves, so the stored
						// message is kept with priority 0 for later runs.
						resetPriority(msg);
						throw e;
					}
				}

				// result is set on both paths above, so it reflects this message; false stops the
				// whole call, leaving later messages for another run.
				if (result == false)
				{
					LogServices.info(String.format("Handling msg %s %s failed. Stop retry service. ", msgUrl, retryMsgStrType));
					throw new MessageHandleException();
				}
				LogServices.info(String.format("Handling msg: [%s %s] succeeded. Deleting msg from DB. ", msgUrl, retryMsgStrType));
			
				try
				{
					_msgDao.delete(msg);
				}
				catch (Exception e)
				{
					LogServices.error("Could not delete message from DB.", e);
				}
				
				// Recorded only after a true result, so a threat-list type whose handler failed is
				// not marked; a failed delete still marks it.
				if(isThreatListUpdate)
				{
					handledThreatListTypes.add(retryMsgStrType);
				}
			}
		}
	}

	private void resetPriority(RetryMsg retryMsg) 
	{
		if(retryMsg.priority != 0)
		{
			retryMsg.priority = 0;
			_msgDao.save(retryMsg);
		}
	}

	private boolean isBadUrl(String targetUrl) 
	{
		boolean result = false;
		
		// Matches URLs whose host is the literal text null, over http or https; the caller deletes
		// such messages.
		if(targetUrl.startsWith("http://null/") || targetUrl.startsWith("https://null/"))
		{
			LogServices.warning("Bad url (will be removed) : "+targetUrl);
			
			result = true;
		}
		
		return result;
	}
}
