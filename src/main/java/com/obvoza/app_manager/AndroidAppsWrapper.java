/*
 * Serializable holder for either a list of OnlyWifiAppInfo entries or a single installed app, plus
 * two flags marking a registration flow and offline state.
 */
package com.obvoza.app_manager;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class AndroidAppsWrapper implements Serializable
{
	private List<OnlyWifiAppInfo> mAppList;
	private OnlyWifiAppInfo mInstalledApp;
	private boolean mRegistrationFlow;
	private boolean mOffline;
	
	public AndroidAppsWrapper(OnlyWifiAppInfo installed)
	{
		this.mAppList = new LinkedList<OnlyWifiAppInfo>();
		this.mInstalledApp = installed;
	}
	
	/**
	 * Keeps the caller's list reference as given, which may be null; the installed app stays null
	 * with this constructor.
	 */
	public AndroidAppsWrapper(List<OnlyWifiAppInfo> appList)
	{
		this.mAppList = appList;
	}

	public OnlyWifiAppInfo getInstalledApp() 
	{
		return mInstalledApp;
	}

	public List<OnlyWifiAppInfo> getAppList() 
	{
		// A null list is lazily replaced with an empty LinkedList, so this getter never returns
		// null, even after setAppList(null).
		if (this.mAppList == null)
			this.mAppList = new LinkedList<OnlyWifiAppInfo>();
		return this.mAppList;
	}

	public void setAppList(List<OnlyWifiAppInfo> appList)
	{
		this.mAppList = appList;
	}

	public void setRegistrationFlow(boolean registrationFlow) {
		this.mRegistrationFlow = registrationFlow;
	}

	public boolean isRegistrationFlow() {
		return mRegistrationFlow;
	}
	
	public boolean isOffline() {
		return mOffline;
	}

	public void setOffline(boolean offline) {
		this.mOffline = offline;
	}
}
