/*
 * Runs one pass over stored event messages per delivered intent, with handleWakefulIntent deciding
 * whether to send and sendMessages doing the sending and deletion. Outcomes are written back
 * through TimeOutPersistenceManager: a ServerDownException marks the server partially down and a
 * ServerNoResponseException marks it fully down, and in either case EventMsgManager is asked to
 * rerun after the stored delay. Messages stay in the DAO table until handled or expired.
 */
package com.obvoza.components.services.retry_msg;

import android.content.Intent;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.model.ServerDownInfo;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.dao.EventMsgDao;
import com.obvoza.exceptions.MessageHandleException;
import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.EventMsg;
import com.obvoza.retry_msg.EventMsgHandler;
import com.obvoza.retry_msg.EventMsgHandlerFactory;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.type.ScanMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Drains the event message table: checks connectivity, honours the stored full and partial server
 * down windows, then sends messages grouped by type until it reads no message not yet read in
 * this run.
 */
public class EventMsgQueueService extends WakefulRoboIntentService
{
	@Inject
	TimeOutPersistenceManager mTimeOutPersistenceManager;

	@Inject
	EventMsgManager _msgManager;

	@Inject
	EventMsgDao _msgDao;

	@Inject
	DeviceNetworkHelper _utils;

	@Inject
	EventMsgHandlerFactory _msgHandlerFactory;

	public EventMsgQueueService()
	{
		super("EventMsgQueueService");
	}

	protected EventMsgQueueService(String name)
	{
		super(name);
	}

	@Override
	protected void handleWakefulIntent(Intent intent)
	{
		boolean checkConnectivity = true;

		if (intent != null)
		{
			String className = intent.getStringExtra("className");
			if (!TextUtils.isEmpty(className))
			{
				LogServices.info("EventMsgQueueService started from class:" + className);
			}
			// Both extras are optional; without checkConnectivity, or with a null intent, the
			// internet check runs.
			checkConnectivity = intent.getBooleanExtra("checkConnectivity", true);
		}

		if (checkConnectivity && !_utils.checkInternetAccess(false))
		{
			LogServices.info("Not connected to internet - exit.");
			return;
		}

		ServerDownInfo serverDownInfo = mTimeOutPersistenceManager.getServerDownInfo();
		if (serverDownInfo.isDown())
		{
			// getNextTryTime is an absolute time, so the delay is measured from now; a next try at
			// now plus 30000 ms gives 30 seconds.
			long delayTimeInMillis = serverDownInfo.getNextTryTime() - System.currentTimeMillis();

			if (delayTimeInMillis > 0)
			{
				LogServices.info(String.format("Server is down, will try in: %s seconds from now", TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
				_msgManager.scheduleRetryAfter(delayTimeInMillis);
			}
			else
			{
				// A next try time already reached is logged with nothing scheduled; either way
				// this run sends nothing.
				LogServices.error("Server is down but the delayTimeInMillis is illegal " + delayTimeInMillis);
			}
		}
		else
		{
			try
			{
				ServerDownInfo serverPartialDownInfo = mTimeOutPersistenceManager.getServerPartialDownInfo();
				if (serverPartialDownInfo.isDown())
				{
					long nextTryTime = serverPartialDownInfo.getNextTryTime();
					long delayTimeInMillis = nextTryTime - System.currentTimeMillis();

					if (delayTimeInMillis > 0)
					{
						LogServices.info(String.format("Server is partially down, not trying to send messages to server until: %s. schedule in: %s seconds from now", nextTryTime, TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
						_msgManager.scheduleRetryAfter(delayTimeInMillis);
					}
					else
					{
						LogServices.error("Server is down but the delayTimeInMillis is illegal " + delayTimeInMillis);
					}
					
					// Returns whether or not a retry was scheduled, so no message is read while
					// the partial window is set.
					return;
				}

				List<EventMsg> messages;
				Set<Long> readIds = new HashSet<Long>();
				// sendMessages deletes handled and expired messages, so the loop re-reads until
				// getAll returns no message not yet read in this run. A message whose delete fails
				// stays in the table but is not sent again in this run.
				do
				{
					try
					{
						messages = _msgDao.getAll();
					}
					catch (Exception e)
					{
						LogServices.error("Could not select all event messages from DB. Exiting service.", e);
						return;
					}

					if (messages != null)
					{
						List<EventMsg> unread = new ArrayList<EventMsg>();
						for (EventMsg msg : messages)
						{
							// Set.add returns false for an ID already present, e.g. reading ids 4
							// and 5 after an earlier pass saw 5 keeps only 4.
							if (readIds.add(msg.getId()))
							{
								unread.add(msg);
							}
						}
						messages = unread;
					}

					sendMessages(messages);
				}
				while (messages != null && !messages.isEmpty());
			}
			catch (ServerDownException e)
			{
				// The state is stored first and then read back, so the delay used comes from the
				// info just stored.
				mTimeOutPersistenceManager.setServerPartiallyDown(); // set server as partially down
				ServerDownInfo serverPartialDownInfo = mTimeOutPersistenceManager.getServerPartialDownInfo();

				// Passed to scheduleRetryAfter unchanged, like the computed deltas above, so it is
				// used as a delay from now.
				long delayTimeInMillis = serverPartialDownInfo.getDelayTimeInMillis();
				if (delayTimeInMillis > 0)
				{
					LogServices.info(String.format("Server is partially down, will try again in: %s seconds from now", TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
					_msgManager.scheduleRetryAfter(delayTimeInMillis);
				}
				else
				{
					LogServices.error("Server is partially down but the delayTimeInMillis is illegal " + delayTimeInMillis);
				}
			}
			catch (ServerNoResponseException e)
			{
				LogServices.warning("Got 502 from server. Server is down");
				// A no-response error records the full down state, which the next run checks
				// before any reading of the table.
				mTimeOutPersistenceManager.markServerDown(); // set server as fully down
				ServerDownInfo serverDownInfo2 = mTimeOutPersistenceManager.getServerDownInfo();

				long delayTimeInMillis = serverDownInfo2.getDelayTimeInMillis();
				if (delayTimeInMillis > 0)
				{
					LogServices.info(String.format("Server is down, will try again in: %s seconds from now", TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis)));
					_msgManager.scheduleRetryAfter(delayTimeInMillis);
				}
				else
				{
					LogServices.error("Server is down but the delayTimeInMillis is illegal " + delayTimeInMillis);
				}
			}
			catch(MessageHandleException e)
			{
				// A handler that returned false ends the run with nothing scheduled; unsent
				// messages wait in the table.
				return;
			}
		}
	}

	private void sendMessages(List<EventMsg> messages) throws MessageHandleException, ServerDownException, ServerNoResponseException
	{
		// Null and empty lists both end here, and the caller's loop stops on the same condition.
		if (messages == null || messages.isEmpty())
		{
			LogServices.info("No messages in event msg DB");
			return;
		}

		Map<String, List<EventMsg>> messagesGroupedByType = new HashMap<String, List<EventMsg>>();

		for (EventMsg msg : messages)
		{
			Long msgId = msg.getId();

			// ttl is compared with current epoch milliseconds; the UTC zone does not change
			// getMillis, so a ttl of now minus 1 ms is expired.
			if (msg.ttl < new DateTime(DateTimeZone.UTC).getMillis())
			{
				// TTL passed - delete the message
				LogServices.warning(String.format("TTL passed for message [%s %s]. Deleting from DB.", msgId, msg.type));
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
				String msgType = msg.type;

				// Add type to map
				if (messagesGroupedByType.containsKey(msgType))
				{
					messagesGroupedByType.get(msgType).add(msg);
				}
				else
				{

					List<EventMsg> list = new ArrayList<EventMsg>();
					list.add(msg);

					messagesGroupedByType.put(msgType, list);
				}
			}
		}

		boolean result = false;

		for (Map.Entry<String, List<EventMsg>> entry : messagesGroupedByType.entrySet())
		{
			String retryMsgStrType = entry.getKey();
			List<EventMsg> list = entry.getValue();

			// The stored type must be the exact name of a ScanMode constant; valueOf throws
			// IllegalArgumentException for any other string.
			ScanMode retryMsgType = ScanMode.valueOf(retryMsgStrType);

			EventMsgHandler msgHandler = _msgHandlerFactory.createMsgHandler(retryMsgType);

			LogServices.info(String.format("Start handling msg: [%s]", retryMsgStrType));

			try
			{
				result = msgHandler.handleMsgs(list);
			}
			catch (ServerDownException | ServerNoResponseException e)
			{
				throw e;
			}

			// A false result stops the remaining groups too; groups handled earlier in this pass
			// are already deleted.
			if (result == false)
			{
				LogServices.info(String.format("Handling msg [%s] failed. Stop event queue service. ", retryMsgStrType));
				throw new MessageHandleException();
			}

			LogServices.info(String.format("Handling msg: [%s] succeeded. Deleting msg from DB. ", retryMsgStrType));

			// The try wraps the whole loop, so one failed delete leaves the rest of that group in
			// the table as well.
			try
			{
				for (EventMsg msg : list)
				{
					_msgDao.delete(msg);
				}
			}
			catch (Exception e)
			{
				LogServices.error("Could not delete message from DB.", e);
			}

		}
	}
}
