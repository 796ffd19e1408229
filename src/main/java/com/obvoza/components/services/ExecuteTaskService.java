/*
 * Runs the dex load task once per intent. If the task reports it is still pending, it reschedules
 * the same service with a non-waking alarm after the task's own retry delay. This repeats until
 * the task is no longer pending or rescheduling fails. A failure while scheduling is logged and
 * ends the cycle.
 */
package com.obvoza.components.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.components.services.dex.DexLoadTask;
import com.obvoza.components.services.dex.impl.DexLoadTaskImpl;

public class ExecuteTaskService extends WakefulRoboIntentService {
	@Inject
	AlarmManager _alarmManager;

	protected ExecuteTaskService(String name) {
		super(name);
	}

	public ExecuteTaskService() {
		this("ExecuteTaskService");
	}

	@Override
	protected void onHandleWakefulIntent(Intent intent) {
		LogServices.info("About to execute LoadDexTask");
        DexLoadTask task = new DexLoadTaskImpl();
        task.load(this.getApplicationContext());
		LogServices.info("Executed LoadDexTask");

		if (task.isPending()) {
			// Only the alarm setup is guarded. An exception from load itself propagates out of the
			// handler.
			try {
				this._alarmManager.set(
						AlarmManager.RTC,
						System.currentTimeMillis() + task.getRetryDelay(),
						newPendingIntent(this.getApplicationContext()));
			} catch (Exception e) {
				LogServices.error("Could not reschedule Excecution task", e);
			}
		}
	}

	public static PendingIntent newPendingIntent(Context context) {
        Intent intent = new Intent(context, ExecuteTaskService.class);
        // The fixed request code 1070 with FLAG_UPDATE_CURRENT keeps a single pending intent, so
        // repeated reschedules replace one another.
        return PendingIntent.getService(context,
                1070, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
