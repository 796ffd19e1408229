/*
 * Runs registration setup as four ordered steps, from loadDex through recording a mount info
 * baseline, and can resume from any of them. Extras carry the starting step and retry count; on a
 * failure, AlarmManager restarts this service at the failed step with a higher count.
 */
package com.obvoza.components.services.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.DexLoader;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.push.PushRegistrationManager;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.device_detection.arp_poisoning.WifiMitmManager;
import com.obvoza.device_detection.root.RootDetector;

public class RegistrationService extends WakefulRoboIntentService
{
	static final String EXTRA_STEP = "EXTRA_STEP";
	static final String EXTRA_RETRY_COUNT = "EXTRA_RETRY_COUNT";
	
	@Inject
	Context mContext;
	
	@Inject
	PushRegistrationManager mGCMRegistrarWrapper;
	
	@Inject
	DexLoader mDexLoader;
	
	@Inject
	WifiMitmManager mWifiMitmManager;
	
	@Inject
	DeviceNetworkHelper mUtils;
	
	@Inject
	AlarmManager mAlarmManager;
	
	@Inject
	RootDetector mRootDetector;
	
	/**
	 * Fields rather than locals so the catch block can log and resume from the step that threw;
	 * each run reassigns both from the intent.
	 */
	int step = 0;
	int retryCount = 0;
	
	public RegistrationService()
	{
		super("RegistrationService");
	}
	
	protected RegistrationService(String name)
	{
		super(name);
	}
	
	public static Intent createIntent(final Context context)
	{
		return new Intent(context, RegistrationService.class);
	}
	
	protected static PendingIntent createRetryPendingIntent(final Context context, int startingStepNumber, int retryCount)
	{
		Intent i = new Intent(context, RegistrationService.class);
		i.putExtra(EXTRA_STEP, startingStepNumber);
		i.putExtra(EXTRA_RETRY_COUNT, retryCount);
		// Fixed request code 8090 with FLAG_UPDATE_CURRENT, so each retry replaces the extras of
		// one shared PendingIntent.
		return PendingIntent.getService(context, 8090, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected void handleWakefulIntent(Intent intent)
	{
		LogServices.info("Starting registration steps");
	    try
	    {
	    	retryCount = intent.getIntExtra(EXTRA_RETRY_COUNT, 0);
	    	
	    	// Caps retries: a run whose count is 9 fails, schedules count 10, and that run stops
	    	// here without doing any step.
	    	if(retryCount >= 10)
	    	{
	    		LogServices.info("Achieved max retries");
	    		return;
	    	}
	    	
	    	step = intent.getIntExtra(EXTRA_STEP, 0);
	    	LogServices.info(String.format("starting from step %s, retry number: %s", step, retryCount));
	    	
	    	// Each block advances step so the next block also runs; starting at step 2 skips
	    	// loadDex and push registration.
	    	if(step == 0)
	    	{
	    		LogServices.info("step 0");
	    		mDexLoader.loadDex();
	    		step++;
	    	}
	    	
	    	if(step == 1)
			{
				LogServices.info("step 1");
				mGCMRegistrarWrapper.register(mContext.getApplicationContext());
				step++;
			}
	    	
	    	if(step == 2)
			{
	    		LogServices.info("step 2");
				// Off Wi-Fi the step still counts as done.
				if(mUtils.isConnectedToWifi())
				{
					mWifiMitmManager.scheduleMitmCheck();
				}
				step++;
			}
	    	
	    	if(step == 3)
	    	{
	    		LogServices.info("step 3");
	    		mRootDetector.recordMountInfoBaseline();
	    		step++;
	    	}	
	    }
	    catch(Exception e)
	    {
	    	LogServices.error(String.format("Error at step %s, retry number: %s", step, retryCount), e);
	    	// The failing step never advanced, so the retry restarts there; the delay is
	    	// retryCount minutes, e.g. count 3 waits 180000 ms.
	    	retryCount++;
	    	scheduleRetry(step, retryCount * 60 * 1000 , retryCount);
	    }
	}
	// resumes the registration from the given step after the given delay
	private void scheduleRetry(int step, long delayInMillies, int retryCount)
	{
		LogServices.info("rerunning registration");
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMillies , createRetryPendingIntent(mContext, step, retryCount));
	}
}
