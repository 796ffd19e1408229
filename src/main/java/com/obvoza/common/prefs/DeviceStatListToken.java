package com.obvoza.common.prefs;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.enums.MonitorSource;

import java.util.List;

/**
 * The subclass captures the generic type so Gson can read a List of MonitorSource.
 */
class DeviceStatListToken extends TypeToken<List<MonitorSource>> {
	final AppPrefs prefs;

	DeviceStatListToken(AppPrefs prefs) {
		this.prefs = prefs;
	}
}
