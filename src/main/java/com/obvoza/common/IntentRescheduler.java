package com.obvoza.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Provides utils for rescheduling.
 *
 */
@Singleton
public class IntentRescheduler {
	/**
	 * Latest PendingIntent per type. Cancel and remove keep the key with a null value instead of
	 * deleting the entry.
	 */
	private Map<String, PendingIntent> pendingIntents = new HashMap<String, PendingIntent>();
	private Context context;
	private AlarmManager alarmManager;
	
	@Inject
	public IntentRescheduler(Context context, AlarmManager alarmManager) {
		this.context = context;
		this.alarmManager = alarmManager;
	}

	/**
	 * Cancels the alarm and forgets the intent. Unknown or already cleared identities are ignored.
	 */
	public void cancelPendingIntent(String identity) {
		PendingIntent previousIntent = pendingIntents.get(identity);
		if (previousIntent != null) {
			alarmManager.cancel(previousIntent);
			pendingIntents.put(identity, null);
			LogServices.info(MessageFormat
					.format("Cancel previous Connect request of {0}",
							identity));
		}
	}

	/**
	 * Forgets the intent without cancelling its alarm, so an alarm already set will still fire.
	 */
	public void removePendingIntent(String identity) {
		PendingIntent pendingIntent = pendingIntents.get(identity);
		if (pendingIntent != null) {
			pendingIntents.put(identity, null);
			LogServices.info(MessageFormat.format(
					"Removing {0} from intents queue", identity));
		}
	}

	/**
	 * Schedule a service to run in a designated amount of time.
	 * 
	 * @param intent
	 *            The intent that will trigger the service.
	 * @param type
	 *            The intent action - defines the intent and it's uniqueness
	 * @param delay
	 *            The number of milliseconds after the intent is established
	 *            until the intent runs.
	 */
	public void scheduleIntent(Intent intent, String type, long delay) {
		scheduleService(intent, type, delay, true);
	}
	
	/**
	 * Schedule a service to run in a designated amount of time.
	 * 
	 * @param intent
	 *            The intent that will trigger the service.
	 * @param type
	 *            The intent action - defines the intent and it's uniqueness
	 * @param delay
	 *            The number of milliseconds after the intent is established
	 *            until the intent runs.
	 * @param exact
	 * 			  Set exact to true to wake up the device when the alarm goes off,
	 *  		  or to false to deliver it only when the device is awake
	 */
	public void scheduleService(Intent intent, String type, long delay, boolean exact) {
		// Cancels the earlier alarm of this type, so only one stays pending per type.
		PendingIntent previousIntent = pendingIntents.get(type);
		if (previousIntent != null) {
			alarmManager.cancel(previousIntent);
			LogServices.info("First, Cancel previous Connect request");
		}

		// Uses wall-clock time to match the RTC alarm types below, so changing the device clock
		// shifts when the alarm fires.
		long pendingIntentTime = System.currentTimeMillis() + delay;
		LogServices.info(MessageFormat.format(
				"Scheduled intent [{0}] request to {1}", type, new DateTime(
						pendingIntentTime).toString()));
		// Uses request code 1 with FLAG_UPDATE_CURRENT. Intents equal under filterEquals therefore
		// share one PendingIntent whose extras get replaced, even when their types differ.
		PendingIntent pendingIntent = PendingIntent.getService(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		pendingIntents.put(type, pendingIntent);
		if (exact) {
			// From API 19 on, set() is inexact and the system may deliver the alarm later than
			// pendingIntentTime.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
							 pendingIntentTime, 
							 pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC,
							 pendingIntentTime, 
							 pendingIntent);
		}
	}
	
	/** Schedules all futures activities requests*/
	public void scheduleActivity(Intent intent, String type, long delay) {
		// Works like scheduleService, except that it launches an activity and always wakes the
		// device.
		PendingIntent previousIntent = pendingIntents.get(type);
		if (previousIntent != null) {
			alarmManager.cancel(previousIntent);
			LogServices.info("First, Cancel previous Connect request");
		}

		long pendingIntentTime = System.currentTimeMillis() + delay;
		LogServices.info(MessageFormat.format(
				"Scheduled intent [{0}] request to {1}", type, new DateTime(
						pendingIntentTime).toString()));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		pendingIntents.put(type, pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, pendingIntentTime,
				pendingIntent);
	}

	/**
	 * Schedule a service to run in a designated amount of time.
	 * 
	 * @param intent
	 *            The intent that will trigger the service.
	 * @param type
	 *            The intent action - defines the intent and it's uniqueness
	 * @param delay
	 *            The number of milliseconds after the intent is established
	 *            until the intent runs.
	 * @param exact
	 *            Set exact to true to wake up the device when the alarm goes off
	 */
	public void schedulePendingIntent(PendingIntent intent, String type,
			long delay, boolean exact) {
		// Unlike the other schedulers, an existing entry for the type is kept and the new intent
		// is ignored. A null left by cancel or remove lets scheduling proceed.
		PendingIntent previousIntent = pendingIntents.get(type);
		if (previousIntent == null) {
			long pendingIntentTime = System.currentTimeMillis() + delay;
			LogServices.info(MessageFormat.format(
					"Scheduled intent [{0}] request to {1}", type, new DateTime(
							pendingIntentTime).toString()));

			pendingIntents.put(type, intent);
			if (exact) {
				alarmManager.set(AlarmManager.RTC_WAKEUP,
								 pendingIntentTime,
								 intent);	
			} else {
				alarmManager.set(AlarmManager.RTC,
								 pendingIntentTime,
								 intent);
			}
		}
	}

	public PendingIntent getPendingIntent(String key) {
		PendingIntent pendingIntent = null;
		// Returns null for unknown keys and for keys cleared by cancel or remove.
		if (pendingIntents != null && pendingIntents.size() > 0) {
			pendingIntent = pendingIntents.get(key);
		}
		return pendingIntent;
	}

}
