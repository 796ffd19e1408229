/*
 * Runs a background download of descriptions: each delivered intent is logged with its run type,
 * then the injected DescriptionsManager's downloadDescriptions does the work. The run type is only
 * an intent extra read back for the log, so every run type triggers the same download.
 */
package com.obvoza.components.services.policy;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.policy.DescriptionsManager;

public class DescriptionDownloadService extends WakefulRoboIntentService
{
	public static final String SERVICE_NAME = DescriptionDownloadService.class.getSimpleName();
	private static final String EXTRA_RUN_TYPE = "com.obvoza.components.services.policy.DescriptionDownloadService.EXTRA_RUN_TYPE";
	
	@Inject
	DescriptionsManager mDescriptionsManager;
	
	public static Intent createIntent(final Context context, final String runType)
	{
		return new Intent(context, DescriptionDownloadService.class).putExtra(DescriptionDownloadService.EXTRA_RUN_TYPE, runType);
	}

	public static PendingIntent createPendingIntent(final Context context, final String runType, final int requestCode)
	{
		Intent intent = createIntent(context, runType);
		
		// With FLAG_UPDATE_CURRENT, a later call with the same request code, say 1, returns the
		// existing PendingIntent with its run type extra replaced, so only the newest run type
		// reaches the log.
		return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public DescriptionDownloadService()
	{
		super(DescriptionDownloadService.SERVICE_NAME);
	}

	
	@Override
	protected void handleWakefulIntent(final Intent intent)
	{	
		LogServices.info(String.format("running download description, run type: %s", intent != null ? intent.getStringExtra(DescriptionDownloadService.EXTRA_RUN_TYPE) : "null_intent"));
		
		mDescriptionsManager.downloadDescriptions();	
	}
}
