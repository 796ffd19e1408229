package com.obvoza.device_detection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.receivers.MmsReceiver;
import com.obvoza.components.services.MmsService;

@Singleton
public class MmsManager {
	Context context;
	AppPrefs prefs;
	DeviceNetworkHelper componentManager;
	AlarmManager alarmManager;

	@Inject
	public MmsManager(Context context, AppPrefs prefs, DeviceNetworkHelper componentManager, AlarmManager alarmManager) {
		super();
		this.context = context;
		this.prefs = prefs;
		this.componentManager = componentManager;
		this.alarmManager = alarmManager;
	}
	
	public void unregisterReceiver(){
        ComponentName mmsReceiver = new ComponentName(context, MmsReceiver.class);
        componentManager.setComponentEnabled(mmsReceiver, false);

        LogServices.info("Un" + "Registered mms receiver");
		}
	
	public void disableMmsComponents() {
		try {
			ComponentName mmsReceiver = new ComponentName(context,
					MmsReceiver.class);
			componentManager.setComponentEnabled(mmsReceiver, false);
			boolean res = context.stopService(new Intent(context,
					MmsService.class));
			LogServices.info("MmsService was run:" + res);
			PendingIntent pendingIntent = MmsService.createRetryIntent(context, "", 0);
			pendingIntent.cancel();
			alarmManager.cancel(pendingIntent);
		} catch (Exception ex) {
			LogServices.error("Error disabling MmsService");
		}
	}
	
	
}
