package com.obvoza.common.prefs;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.enums.ThreatAction;

import java.util.List;

/**
 * The subclass captures the generic type so Gson can read a List of ThreatAction.
 */
class ThreatActionListToken extends TypeToken<List<ThreatAction>> {
	final AppPrefs prefs;

	ThreatActionListToken(AppPrefs prefs) {
		this.prefs = prefs;
	}
}
