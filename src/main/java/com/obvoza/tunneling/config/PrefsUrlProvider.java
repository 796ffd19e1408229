/*
 * Serves the three UrlProvider values straight from AppPrefs on each call: registration id as
 * primary, server as secondary and getAdalDeviceId as tertiary.
 */
package com.obvoza.tunneling.config;

import com.obvoza.common.prefs.AppPrefs;

public class PrefsUrlProvider implements UrlProvider {

	private AppPrefs prefs;

	public PrefsUrlProvider(AppPrefs prefs){
		this.prefs = prefs;
	}
	
	@Override
	public String getPrimaryUrl() {
		return prefs.getRegistrationId();
	}

	@Override
	public String getSecondaryUrl() {
		return prefs.getServer();
	}

	@Override
	public String getTertiaryUrl() {
		return prefs.getAdalDeviceId();
	}
}
