/*
 * Checks on each run whether the app is still in its first-run state, showing the not-active
 * notification if so and cancelling it otherwise, then asks AppActivationCheckerManager to
 * schedule the next activation reminder. createPendingIntent gives the PendingIntent that starts
 * this check.
 */
package com.obvoza.components.services.registration;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.components.notifications.AppInactiveNotificationHelper;
import com.obvoza.server.AppActivationCheckerManager;

public class AppActivationCheckerService extends WakefulRoboIntentService
{
	@Inject
	AppActivationCheckerManager mAppActivationCheckerManager;
	
	@Inject
	AppInactiveNotificationHelper mAppNotActiveNotificationHelper;
	
	@Inject
	AppPrefs mPersistanceManager;
	
	public static PendingIntent createPendingIntent(Context context)
	{
		Intent intent = new Intent(context, AppActivationCheckerService.class);
		// Fixed request code 2000 and no extras, so every call yields an equal PendingIntent and
		// FLAG_UPDATE_CURRENT has no extras to replace.
		return PendingIntent.getService(context, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public AppActivationCheckerService()
	{
		super("AppActivationCheckerService");
	}
	
	public AppActivationCheckerService(String name)
	{
		super(name);
	}
	
	@Override
	protected void handleWakefulIntent(Intent intent)
	{
		if(mPersistanceManager.isFirstRun())
		{
			LogServices.info("displaying app not active notification");
			mAppNotActiveNotificationHelper.show();
		}
		else
		{
			LogServices.info("device is already active, no not active notification needed");
			mAppNotActiveNotificationHelper.cancel();
		}
		
		// Outside the if, so both branches reschedule.
		mAppActivationCheckerManager.scheduleActivationReminder();
	}
}
