package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Crashlytics kit (remote crash reporting; not served by Maven Central). Once
 * started through Fabric.with, it records the user identifier, the custom keys and each logged
 * exception locally in the Android log under the tag "Crashlytics"; nothing is sent anywhere.
 * Before it is started the calls are ignored, with a warning.
 */
public class Crashlytics extends Kit {

	private static final String TAG = "Crashlytics";
	private static Crashlytics started;

	private final Map<String, String> keys = new TreeMap<String, String>();
	private String userIdentifier;

	@Override
	protected void onStart(Context context) {
		synchronized (Crashlytics.class) {
			started = this;
		}
	}

	private static synchronized Crashlytics instance(String call) {
		if (started == null) {
			Log.w(TAG, "Crashlytics is not started; " + call + " ignored");
		}
		return started;
	}

	public static void setUserIdentifier(String identifier) {
		Crashlytics kit = instance("setUserIdentifier");
		if (kit != null) {
			synchronized (kit) {
				kit.userIdentifier = identifier;
			}
		}
	}

	public static void setString(String key, String value) {
		Crashlytics kit = instance("setString");
		if (kit != null) {
			synchronized (kit) {
				kit.keys.put(key, value);
			}
		}
	}

	/** Records a non-fatal exception with the user identifier and keys set so far. */
	public static void logException(Throwable throwable) {
		Crashlytics kit = instance("logException");
		if (kit != null) {
			synchronized (kit) {
				Log.e(TAG, "non-fatal, user " + kit.userIdentifier + ", keys " + kit.keys, throwable);
			}
		}
	}
}
