/*
 * Runs a background download through the injected ODDManager: each delivered intent is logged with
 * the run type from its extra, then downloadOdd is called. createIntent and createPendingIntent
 * are the ways shown to attach the run type, which affects only the log text.
 */
package com.obvoza.components.services.policy;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.policy.ODDManager;

public class ODDDownloadService extends WakefulRoboIntentService
{
	public static final String SERVICE_NAME = ODDDownloadService.class.getSimpleName();
	private static final String EXTRA_RUN_TYPE = "com.obvoza.components.services.policy.ODDDownloadService.EXTRA_RUN_TYPE";
	
	@Inject
	ODDManager mODDManager;
	
	public static Intent createIntent(final Context context, final String runType)
	{
		return new Intent(context, ODDDownloadService.class).putExtra(ODDDownloadService.EXTRA_RUN_TYPE, runType);
	}

	public static PendingIntent createPendingIntent(final Context context, final String runType, final int requestCode)
	{
		Intent intent = createIntent(context, runType);
		
		return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public ODDDownloadService()
	{
		super(ODDDownloadService.SERVICE_NAME);
	}

	
	@Override
	protected void handleWakefulIntent(final Intent intent)
	{		
		// A null intent is logged as null_intent instead of being read, and the download still
		// runs, since nothing after the log depends on the intent.
		LogServices.info(String.format("running download ODD yara files, run type: %s", intent != null ? intent.getStringExtra(ODDDownloadService.EXTRA_RUN_TYPE) : "null_intent"));
		
		mODDManager.downloadOdd();	
	}
}
