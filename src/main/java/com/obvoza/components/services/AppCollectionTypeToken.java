/*
 * Gson type token for a collection of OnlyWifiAppInfo, so the generic element type is kept at
 * runtime when parsing JSON.
 */
package com.obvoza.components.services;

import com.google.gson.reflect.TypeToken;
import com.obvoza.app_manager.OnlyWifiAppInfo;

import java.util.Collection;

class AppCollectionTypeToken extends
		TypeToken<Collection<OnlyWifiAppInfo>> {
	final FastAnalysisService service;

	AppCollectionTypeToken(FastAnalysisService service) {
		this.service = service;
	}
}
