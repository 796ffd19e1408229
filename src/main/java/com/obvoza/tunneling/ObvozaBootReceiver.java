/*
 * On each broadcast, which it logs as a device restart, it acts only when AppPrefs shows the app
 * has run before and holds a device configuration. In that case it sets the after-reboot flag,
 * calls setUpdatesEnabled(false) and starts network collection; otherwise it only logs.
 */
package com.obvoza.tunneling;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.device_info.NetworkCollectionScheduler;
import com.obvoza.status_update.ConnectivityUpdateManager;

import roboguice.receiver.RoboBroadcastReceiver;

public class ObvozaBootReceiver extends RoboBroadcastReceiver
{
	/**
	 * RoboGuice fills these fields before handleReceive runs.
	 */
	@Inject
	AppPrefs mPersistanceManager;
	@Inject
	NetworkCollectionScheduler mNetworkCollectorManager;
	@Inject
	ConnectivityUpdateManager mConnectivityUpdateManager;

	@Override
	protected void handleReceive(Context context, Intent intent)
	{
		LogServices.info("Device was restarted");
		if (!mPersistanceManager.isFirstRun() && mPersistanceManager.hasDeviceConfiguration())
		{
	        mPersistanceManager.setAfterReboot(true);		        
			mConnectivityUpdateManager.setUpdatesEnabled(false);
			mNetworkCollectorManager.startNetworkCollection();
		}
		else
		{
			LogServices.info("Obvoza was not run yet, or no configuration");
		}
	}
}
