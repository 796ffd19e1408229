package com.obvoza.app_manager;

import org.apache.commons.collections.Predicate;

/**
 * Matches apps whose ID equals the given one. The comparison is exact and case-sensitive.
 */
final class AppIdPredicate implements Predicate {
	final AppListManager appManager;
	private final String appId;

	AppIdPredicate(AppListManager appManager, String targetAppId) {
		this.appManager = appManager;
		this.appId = targetAppId;
	}

	@Override
	public boolean evaluate(Object paramObject) {
		OnlyWifiAppInfo info = (OnlyWifiAppInfo) paramObject;
		return info.getAppID().equals(appId);
	}
}
