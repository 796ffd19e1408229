package com.google.android.gms.gcm;

import android.content.Context;

/**
 * Stand-in for play-services-gcm's GoogleCloudMessaging (remote push service; not served by
 * Maven Central), under the shortened name the app's code uses. Only getInstance is called: it
 * gives the one instance of the application.
 */
public final class a_2 {

	private static a_2 instance;

	private final Context context;

	private a_2(Context context) {
		this.context = context;
	}

	/** GoogleCloudMessaging.getInstance(context) */
	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new a_2(app != null ? app : context);
		}
		return instance;
	}
}
