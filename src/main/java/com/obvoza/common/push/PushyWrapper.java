package com.obvoza.common.push;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.prefs.AppPrefs;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * The app's access to the push service. The push service itself is remote, so this stands in for
 * it locally: the device token is made here once and kept in prefs, and a push reaches the app as
 * a broadcast to PushMessageReceiver.
 */
@Singleton
public class PushyWrapper {
	private final AppPrefs mPrefs;

	@Inject
	public PushyWrapper(AppPrefs prefs) {
		mPrefs = prefs;
	}

	/**
	 * Returns this device's push token, making one on the first call.
	 */
	public String register(Context context) {
		String token = mPrefs.getPushyToken();
		if (StringUtils.isEmpty(token)) {
			token = UUID.randomUUID().toString().replace("-", "");
			mPrefs.setPushyToken(token);
		}
		return token;
	}
}
