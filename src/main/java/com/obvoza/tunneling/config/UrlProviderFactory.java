/*
 * Each create call returns a new PrefsUrlProvider over the AppPrefs passed to the constructor.
 */
package com.obvoza.tunneling.config;

import android.content.Context;

import com.obvoza.common.prefs.AppPrefs;

public class UrlProviderFactory {
	
	private AppPrefs prefs;

	public UrlProviderFactory(Context context, AppPrefs prefs) {
		this.prefs = prefs;
	}
	
	public UrlProvider create(){
		return new PrefsUrlProvider(prefs);
	}
}
