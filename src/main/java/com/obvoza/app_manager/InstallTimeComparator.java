package com.obvoza.app_manager;

import java.util.Comparator;

/**
 * Orders apps by install time, newest first. Both arguments must be OnlyWifiAppInfo, otherwise the
 * cast throws ClassCastException.
 */
class InstallTimeComparator implements Comparator
{
	final AppListManager appManager;
	
	InstallTimeComparator(AppListManager silentAppManager){
		this.appManager = silentAppManager;
	}

	@Override
	public int compare(Object paramT1, Object paramT2) {
		OnlyWifiAppInfo app1 = (OnlyWifiAppInfo) paramT1;
		OnlyWifiAppInfo app2 = (OnlyWifiAppInfo) paramT2;
		return compareByInstallTime(app1, app2);
	}
	
	// Newest install first
	public int compareByInstallTime(OnlyWifiAppInfo app1, OnlyWifiAppInfo app2){
		Long app2_install_time= app2.getInstallTime();
		Long app1_install_time = app1.getInstallTime();
		// The operands are reversed (app2 against app1) so the sort is descending: 200 sorts
		// before 100.
		return app2_install_time.compareTo(app1_install_time);
	}
}
