package com.obvoza.common.prefs;

import com.google.gson.reflect.TypeToken;
import com.obvoza.model.ExternalMitmSite;

import java.util.List;

/**
 * The subclass captures the generic type so Gson can read the configuration's List of ExternalMitmSite.
 */
class ExternalSitesConfigTypeToken extends TypeToken<List<ExternalMitmSite>> {
	final AppPrefs prefs;

	ExternalSitesConfigTypeToken(AppPrefs prefs) {
		this.prefs = prefs;
	}
}
