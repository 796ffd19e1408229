/*
 * Triggers a policy download in the background: for each delivered intent it logs the run type
 * carried in an extra, then calls downloadPolicy on the injected PolicyManager. The static
 * factories put that run type on an explicit intent for this class.
 */
package com.obvoza.components.services.policy;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.policy.PolicyManager;

public class PolicyDownloadService extends WakefulRoboIntentService
{
	public static final String SERVICE_NAME = PolicyDownloadService.class.getSimpleName();
	/**
	 * Private, so code outside this class has no constant for it and goes through createIntent or
	 * createPendingIntent; an intent lacking the extra logs the run type as null.
	 */
	private static final String EXTRA_RUN_TYPE = "com.obvoza.components.services.policy.PolicyDownloadService.EXTRA_RUN_TYPE";
	
	@Inject
	PolicyManager mPolicyManager;
	
	public static Intent createIntent(final Context context, final String runType)
	{
		return new Intent(context, PolicyDownloadService.class).putExtra(PolicyDownloadService.EXTRA_RUN_TYPE, runType);
	}

	public static PendingIntent createPendingIntent(final Context context, final String runType, final int requestCode)
	{
		Intent intent = createIntent(context, runType);
		
		return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public PolicyDownloadService()
	{
		super(PolicyDownloadService.SERVICE_NAME);
	}

	
	@Override
	protected void handleWakefulIntent(final Intent intent)
	{	
		LogServices.info(String.format("running download policy, run type: %s", intent != null ? intent.getStringExtra(PolicyDownloadService.EXTRA_RUN_TYPE) : "null_intent"));
		
		mPolicyManager.downloadPolicy();	
	}
}
