package com.obvoza.app_manager;

import java.io.Serializable;
import java.util.List;

/**
 * Result of one app scan: counts of new, updated and removed apps, plus the app list and package
 * names. Counts start at 0. Lists stay null unless set.
 */
public class AppScanResult implements Serializable {
	private int newCount = 0;
	private int updatedCount = 0;
	private int removedCount = 0;
	
	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public int getUpdatedCount() {
		return updatedCount;
	}

	public void setUpdatedCount(int updatedCount) {
		this.updatedCount = updatedCount;
	}

	public int getRemovedCount() {
		return removedCount;
	}

	public void setRemovedCount(int removedCount) {
		this.removedCount = removedCount;
	}

	private List<OnlyWifiAppInfo> appList;
	private List<String> packageNames;

	public List<OnlyWifiAppInfo> getAppList() {
		return appList;
	}

	public void setAppList(List<OnlyWifiAppInfo> appList) {
		this.appList = appList;
	}

	public List<String> getPackageNames() {
		return packageNames;
	}

	public void setPackageNames(List<String> packageNames) {
		this.packageNames = packageNames;
	}

	/**
	 * The number of scanned apps, that is of package names; 0 when none are set.
	 */
	public int getTotalCount() {
		return packageNames == null ? 0 : packageNames.size();
	}
}
