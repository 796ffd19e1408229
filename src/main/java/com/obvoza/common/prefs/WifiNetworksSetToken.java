package com.obvoza.common.prefs;

import com.google.gson.reflect.TypeToken;
import com.obvoza.common.model.WifiEntry;

import java.util.Set;

/**
 * The subclass captures the generic type so Gson can read a Set of WifiEntry.
 */
class WifiNetworksSetToken extends TypeToken<Set<WifiEntry>> {
	final AppPrefs prefs;

	WifiNetworksSetToken(AppPrefs prefs) {
		this.prefs = prefs;
	}
}
