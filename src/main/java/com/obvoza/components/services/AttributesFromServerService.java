/*
 * Asks the injected attributes manager to run its server attributes flow while holding the wakeful
 * service's wake handling. A caller tag travels in the intent and is used only for the log line.
 * Callers can start it directly or through a pending intent, for example from an alarm.
 */
package com.obvoza.components.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.policy.AttributesManager;

public class AttributesFromServerService extends WakefulRoboIntentService {

	private static final String EXTRA_CALLER = "extra_caller";

	@Inject
	AttributesManager mAttributesManager;

	public static Intent newIntent(Context context, String caller) {
		return new Intent(context, AttributesFromServerService.class).putExtra(EXTRA_CALLER, caller);
	}

	/**
	 * runtimeType is used as the request code, so each runtimeType gets its own pending intent.
	 * With the same code, FLAG_UPDATE_CURRENT replaces the caller extra of the existing one.
	 */
	public static PendingIntent newPendingIntent(Context context, String caller, int runtimeType) {
		Intent intent = newIntent(context, caller);
		PendingIntent pendingIntent = PendingIntent.getService(context, runtimeType, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	public AttributesFromServerService() {
		super("AttributesFromServerService");
	}

	@Override
	protected void onHandleWakefulIntent(Intent intent) {
		// Null if the intent was built without the extra; it is only logged.
		String caller = intent.getStringExtra(EXTRA_CALLER);
		LogServices.info(String.format("Running server attributes by: %s", caller));
		mAttributesManager.startServerAttributes();
	}

}
