/*
 * Schedules or cancels a repeating reminder alarm that fires AppActivationCheckerService,
 * depending on device support and first-run state. The single method picks one of three branches:
 * it only logs on unsupported devices, arms a 24-hour inexact repeating alarm while the app is
 * still in first-run state, and otherwise cancels both the inactive-app notification and the
 * alarm.
 */
package com.obvoza.server;

import android.app.AlarmManager;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.notifications.AppInactiveNotificationHelper;
import com.obvoza.components.services.registration.AppActivationCheckerService;

import java.util.concurrent.TimeUnit;

@Singleton
public class AppActivationCheckerManager {

  @Inject
  public AppActivationCheckerManager(
      Context context,
      AppPrefs prefs,
      AppInactiveNotificationHelper notifications,
      DeviceNetworkHelper deviceStatus,
      AlarmManager alarmManager) {
    this.context = context;
    this.prefs = prefs;
    this.notifications = notifications;
    this.deviceStatus = deviceStatus;
    this.alarmManager = alarmManager;
  }

  Context context;
  AppPrefs prefs;
  AppInactiveNotificationHelper notifications;
  DeviceNetworkHelper deviceStatus;
  AlarmManager alarmManager;

  public void scheduleActivationReminder() {
    if (deviceStatus.isUnsupported()) {
      LogServices.verbose("this service is not for good");
    } else if (prefs.isFirstRun()) {
      // 24 hours is 86,400,000 ms, used as both the first delay and the repeat interval; the log
      // below divides by 1000 and reports 86400 seconds.
      long showNotificationTimeInMillis = TimeUnit.HOURS.toMillis(24);
      long triggerAtMillis = System.currentTimeMillis() + showNotificationTimeInMillis;
      // RTC does not wake the device, so the reminder is delivered at the next wake after the
      // trigger time, and inexact repeating lets the system batch it.
      alarmManager.setInexactRepeating(
          AlarmManager.RTC,
          triggerAtMillis,
          showNotificationTimeInMillis,
          AppActivationCheckerService.createPendingIntent(context));
      LogServices.info(
          "will try to show notification in " + (showNotificationTimeInMillis / 1000) + " seconds");
    } else {
      notifications.cancel();
      // Cancelling with a freshly created PendingIntent works because AlarmManager matches alarms
      // by an equal PendingIntent, so this removes the alarm armed in the first-run branch.
      alarmManager.cancel(AppActivationCheckerService.createPendingIntent(context));
      LogServices.info("device is already active, not scheduling the service");
    }
  }
}
