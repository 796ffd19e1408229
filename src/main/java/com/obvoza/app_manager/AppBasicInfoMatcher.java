package com.obvoza.app_manager;

import com.dalsato.mobile_shared.model.AppBasicInfo;

import org.apache.commons.collections.Predicate;

/**
 * Matches an existing app only when name, version and package name are all equal. A different
 * version alone means no match.
 */
final class AppBasicInfoMatcher implements Predicate {
	final AppListManager appManager;
	private final AppBasicInfo basicInfo;

	AppBasicInfoMatcher(AppListManager appManager, AppBasicInfo basicInfo) {
		this.appManager = appManager;
		this.basicInfo = basicInfo;
	}

	@Override
	public boolean evaluate(Object paramObject) {
		OnlyWifiAppInfo existingApp = (OnlyWifiAppInfo) paramObject;
		return existingApp.getName().equals(basicInfo.getName())
				&& existingApp.getVersion().equals(basicInfo.getVersion())
				&& existingApp.getPackageName().equals(basicInfo.getPackageName());
	}
}
