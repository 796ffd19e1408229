package com.obvoza.retry_msg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obvoza.common.logging.LogServices;

/**
 * Subclasses supply the service intent and the pending count. All alarms use wall-clock time.
 */
public abstract class RetryScheduler {

    private AlarmManager alarmManager;
    Context context;
    /**
     * One-shot retries use this code and the periodic alarm uses the other. Both subclasses share
     * the codes, but their intents name different services, so their PendingIntents stay distinct.
     */
    private final static int REQUEST_CODE = 4006;
    private final static int PERIODIC_REQUEST_CODE = 3006;
    /**
     * One hour: 1000 * 60 * 60 = 3,600,000 ms.
     */
    private final static long PERIODIC_MS_TIME = 1000 * 60 * 60;
    private final String logTag;

    RetryScheduler(AlarmManager alarmManager, Context context, String logTag) {
        this.alarmManager = alarmManager;
        this.context = context;
        this.logTag = logTag;
    }

    abstract int getPendingCount();

    abstract Intent getServiceIntent();

    public PendingIntent createPendingIntent() {
        Intent intent = getServiceIntent();
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this code and intent and
        // replaces its extras.
        return PendingIntent.getService(context, PERIODIC_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void startPeriodicAlarm(boolean withDeviceBoot){
        // Cancelling first leaves at most one repeating alarm for this service.
        cancelAlarm();
        PendingIntent pendingIntent = createPendingIntent();
        LogServices.info("Starting alarm manager for " + logTag + " with interval of: " + PERIODIC_MS_TIME);
        // With RTC_WAKEUP the alarm wakes the device. With RTC it waits until the device is awake.
        int type = withDeviceBoot ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        // The first run is due now and then about hourly. Because the alarm is inexact, the system
        // may shift it.
        this.alarmManager.setInexactRepeating(type, System.currentTimeMillis(), PERIODIC_MS_TIME, pendingIntent);
    }

    /**
     * Schedules the message retry process.
     *
     * @param requestedBy     who requested the retry (logged and passed to the service)
     * @param delayMillis     if negative, the default of 5 seconds is used. If == 0 then run now, otherwise run after
     *                        this delay in milliseconds
     * @param connectionCheck Indicates whether the service need to check internet availability before process
     *                        retries
     */
    public void scheduleRetry(String requestedBy, long delayMillis, boolean connectionCheck) {

        Intent intentService = getServiceIntent();
        // The extra is set before the PendingIntent is built, so alarm-triggered runs also carry
        // it.
        intentService.putExtra("className", requestedBy);

        if (delayMillis < 0) {
            delayMillis = 5000;
        }

        int messageCount = getPendingCount();

        // When nothing is pending, any one-shot alarm set earlier is left untouched.
        if (messageCount > 0) {
            LogServices.info(String.format("Start " + logTag + " now from: %s, number of messages in DB: %s, triggerAtMillis: %s", requestedBy, messageCount, delayMillis));
            PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intentService, PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancels the previous one-shot retry, so repeated calls keep a single pending alarm.
            this.alarmManager.cancel(pendingIntent);

            if (delayMillis > 0) {
                // the alarm takes an absolute time, so the delay is added to now
                this.alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, pendingIntent);

            } else {
                // Only the immediate path carries checkConnectivity. Alarm-triggered runs never
                // get this extra.
                intentService.putExtra("checkConnectivity", connectionCheck);
                context.startService(intentService);
            }
        } else {
            LogServices.info("There are no messages in the " + logTag + " DB. we will not schedule the retry service");
        }
    }

    public void scheduleRetryNow(String requestedBy) {
        // A 5000 ms delay takes the alarm path, so connectionCheck has no effect here.
        scheduleRetry(requestedBy, 5000, true);
    }

    public void scheduleRetryAfter(long delay) {

        LogServices.info("Start " + logTag + " in " + delay + " milliseconds");
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, getServiceIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // This uses the one-shot request code, so the repeating alarm stays scheduled.
        // It skips the pending-count check and the className extra.
        this.alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
    }

    /**
     * Stops the periodic alarm
     */
    public void cancelAlarm() {
        LogServices.info("Stopping " + logTag + " scheduler.");
        // Only the periodic-code PendingIntent is cancelled. One-shot alarms set by scheduleRetry
        // use REQUEST_CODE and stay scheduled.
        PendingIntent pendingIntent = createPendingIntent();
        this.alarmManager.cancel(pendingIntent);
    }

}
