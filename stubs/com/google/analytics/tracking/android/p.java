package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics v3's EasyTracker (remote analytics service; the v3 SDK is not
 * served by Maven Central), under the shortened name the app's code uses. Hits are not sent
 * anywhere: each one is recorded locally in the Android log under the tag "Analytics".
 */
public class p {

	private static final String TAG = "Analytics";
	private static p instance;

	private final String packageName;

	private p(Context context) {
		packageName = context.getPackageName();
	}

	/** The one tracker of the application. */
	public static synchronized p a(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new p(app != null ? app : context);
		}
		return instance;
	}

	/** Records one hit, given as its parameter map. */
	public void send(Map<String, String> hit) {
		Log.i(TAG, packageName + " hit " + new TreeMap<String, String>(hit));
	}

	/** send(hit) */
	public void a(Map<String, String> hit) {
		send(hit);
	}

	/** Records that the activity became visible (EasyTracker's activityStart). */
	public void reportActivityStart(Activity activity) {
		Log.i(TAG, packageName + " activity start " + activity.getClass().getName());
	}

	/** Records that the activity stopped being visible (EasyTracker's activityStop). */
	public void reportActivityStop(Activity activity) {
		Log.i(TAG, packageName + " activity stop " + activity.getClass().getName());
	}
}
