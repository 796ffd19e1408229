/*
 * Opens this app's own store listing from the background. It first starts a view intent for the
 * market: URI. If starting that activity throws, it falls back to the https store page in a
 * browser. If both fail, the errors are only logged.
 */
package com.obvoza.components.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvoza.common.logging.LogServices;

import roboguice.service.RoboIntentService;

/**
 * Launches Google Play to the current app
 */
public class AppVersionUpdateService extends RoboIntentService {

	/**
	 * Carries no extras, because the handler needs nothing beyond the package name it reads from
	 * its own context.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, AppVersionUpdateService.class);
	}

	public AppVersionUpdateService() {
		super("AppVersionUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// launches Google Play from either web browser or the app
		String packageName = getPackageName();
		LogServices.info(String.format("Opening Google Play for %s", packageName));

		try {
			Intent webBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			// NEW_TASK is required because the activity is started from a service context rather
			// than from an activity.
			webBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(webBrowser);
		} catch (Exception e) {
			LogServices.warning("Can't open Google Play app, trying from browser", e);
			try {
				Intent webBrowser = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
				webBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(webBrowser);
			} catch (Exception e1) {
				LogServices.warning("Can't open Google Play from browser, something is very strange", e1);
			}
		}
	}
}
