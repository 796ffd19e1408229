package com.obvoza.common.prefs;

import com.google.gson.reflect.TypeToken;
import com.obvoza.model.ExternalMitmSite;

import java.util.List;

/**
 * The subclass captures the generic type so Gson can read a List of ExternalMitmSite.
 */
class ExternalSitesTypeToken extends TypeToken<List<ExternalMitmSite>> {
	final AppPrefs prefs;

	ExternalSitesTypeToken(AppPrefs prefs) {
		this.prefs = prefs;
	}
}
