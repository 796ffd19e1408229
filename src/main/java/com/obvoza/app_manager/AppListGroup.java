package com.obvoza.app_manager;

import java.io.Serializable;
import java.util.List;

/**
 * Apps split into three lists. Each list stays null until its setter runs. Setters store the
 * caller's list reference, not a copy.
 */
public class AppListGroup implements Serializable {
	private List<OnlyWifiAppInfo> primaryApps;
	private List<OnlyWifiAppInfo> secondaryApps;
	private List<OnlyWifiAppInfo> tertiaryApps;

	public List<OnlyWifiAppInfo> getPrimaryApps() {
		return primaryApps;
	}

	public void setPrimaryApps(List<OnlyWifiAppInfo> primaryApps) {
		this.primaryApps = primaryApps;
	}

	public List<OnlyWifiAppInfo> getSecondaryApps() {
		return secondaryApps;
	}

	public void setSecondaryApps(List<OnlyWifiAppInfo> secondaryApps) {
		this.secondaryApps = secondaryApps;
	}

	public List<OnlyWifiAppInfo> getTertiaryApps() {
		return tertiaryApps;
	}

	public void setTertiaryApps(List<OnlyWifiAppInfo> tertiaryApps) {
		this.tertiaryApps = tertiaryApps;
	}
}
