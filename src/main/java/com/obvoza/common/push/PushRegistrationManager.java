package com.obvoza.common.push;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettingsProvider;

import org.apache.commons.lang.StringUtils;

/**
 * Gets this device's push token and tells the management server, through the retry queue, so the
 * token is sent once the server can be reached; a newer token replaces one still queued.
 */
public class PushRegistrationManager {
	private final AlarmManager mAlarmManager;
	private final VPNSettingsProvider mSettingsProvider;
	private final SimpleAjaxUtils mAjaxUtils;
	private final DeviceNetworkHelper mUtils;
	private final AppPrefs mPrefs;
	private final PushyWrapper mPushyWrapper;

	public PushRegistrationManager(AlarmManager alarmManager, VPNSettingsProvider settingsProvider, SimpleAjaxUtils ajaxUtils,
								   DeviceNetworkHelper utils, AppPrefs prefs, PushyWrapper pushyWrapper) {
		mAlarmManager = alarmManager;
		mSettingsProvider = settingsProvider;
		mAjaxUtils = ajaxUtils;
		mUtils = utils;
		mPrefs = prefs;
		mPushyWrapper = pushyWrapper;
	}

	public void register(Context context) {
		String hashedDeviceId = mUtils.getSettingsHashedDeviceId();
		if (StringUtils.isEmpty(hashedDeviceId)) {
			LogServices.warning("Push registration skipped: device is not registered");
			return;
		}
		try {
			String token = mPushyWrapper.register(context);
			JsonObject payload = new JsonObject();
			payload.addProperty("token", token);
			mAjaxUtils.callServerWithoutHeaders(mSettingsProvider.getSettings().getPushRegistrationUrl(hashedDeviceId),
					HttpMethod.Post, payload.toString(), RetryMsgType.GENERAL_OVERRIDE);
			LogServices.info("Push token queued for the server");
		} catch (Exception e) {
			LogServices.error("Push registration failed", e);
		}
	}
}
