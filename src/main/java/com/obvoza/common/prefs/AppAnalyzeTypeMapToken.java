package com.obvoza.common.prefs;

import com.google.gson.reflect.TypeToken;
import com.obvoza.common.model.ScanType;

import java.util.Map;

/**
 * The subclass captures the generic type so Gson can read a Map of app id to ScanType.
 */
class AppAnalyzeTypeMapToken extends TypeToken<Map<String, ScanType>> {
	final AppPrefs prefs;

	AppAnalyzeTypeMapToken(AppPrefs prefs) {
		this.prefs = prefs;
	}
}
