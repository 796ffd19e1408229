/*
 * Turns battery-status broadcasts into a USB connected or disconnected state, which is held in a
 * static field shared by all receiver instances, and acts only when that state flips. A switch to
 * USB schedules an app upload 30 seconds later. Either transition reschedules device info
 * reporting with the new state when reporting is enabled, then logs the battery percentage.
 */
package com.obvoza.components.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.inject.Inject;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.services.app_process.AppUploadService;
import com.obvoza.device_info.DeviceInfoScheduler;

import roboguice.receiver.RoboBroadcastReceiver;

public class BatteryStateReceiver extends RoboBroadcastReceiver
{
	public static final String TAG = BatteryStateReceiver.class.getSimpleName ();
	@Inject
	DeviceInfoScheduler mDeviceInfoManager;
	@Inject
	IntentRescheduler mRescheduler;
	/**
	 * Null until the first broadcast, so the first one counts as a change in either direction.
	 */
	public static Boolean usbConnected = null;
	
	@Override
	protected void handleReceive (final Context context, final Intent intent)
	{
		LogServices.verbose ("got battery state change notification");
		// Any plug type other than USB is treated as disconnected, including AC, wireless, and the
		// -1 default for a missing extra.
		int plugged = intent.getIntExtra (BatteryManager.EXTRA_PLUGGED, -1);
		if (plugged == BatteryManager.BATTERY_PLUGGED_USB)
		{
			if (usbConnected == null || usbConnected != true)
			{
				usbConnected = true;

				scheduleAppUpload (context);

				LogServices.info ("USB connection detected, increasing device info reporting  if enabled and trying to upload apps");
			}
			else
			{
				// nothing changed ignore intent
				return;
			}
		}
		else
		{
			if (usbConnected == null || usbConnected != false)
			{
				usbConnected = false;
				LogServices.info ("USB disconnected, normal device info reporting if enabled");
			}
			else
			{
				// nothing changed ignore intent
				return;
			}
		}

		if (mDeviceInfoManager.isReportingEnabled ())
		{
			LogServices.info ("Device info reporting is enabled");

			mDeviceInfoManager.scheduleDeviceInfoReporting (usbConnected);
		}

		updateBatteryLevel (intent);
	}

	private void updateBatteryLevel (final Intent intent)
	{
		int level = -1;
		int scale = -1;
		int percents = level;

		try
		{
			level = intent.getIntExtra (BatteryManager.EXTRA_LEVEL, -1);
			scale = intent.getIntExtra (BatteryManager.EXTRA_SCALE, -1);
			if (level >= 0 && scale > 0)
			{
				// Scales the raw level to a percentage with integer division. For example, level
				// 45 on scale 50 gives 4500 / 50 = 90. An invalid level or scale leaves -1.
				percents = (level * 100) / scale;
			}
			LogServices.info ("Battery Level Remaining: " + percents + "%");
		}
		catch (Exception ex)
		{
		}
	}

	protected void scheduleAppUpload (final Context context)
	{
		// The delay is 30 * 1000 = 30000 ms.
		mRescheduler.scheduleService (AppUploadService.createIntent (context.getApplicationContext (), TAG),
		                              "AppUploadService", 30 * 1000L, false);
	}
	
}
