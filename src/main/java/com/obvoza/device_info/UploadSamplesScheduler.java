package com.obvoza.device_info;

import android.app.AlarmManager;
import android.content.Context;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.services.UploadSamplesService;

import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * Schedules AlarmManager to UploadSamples every day, starting at 5 AM.
 */
public class UploadSamplesScheduler {

    private AlarmManager alarmManager;
    private Context context;

    @Inject
    public UploadSamplesScheduler(AlarmManager alarmManager, Context context) {
        this.alarmManager = alarmManager;
        this.context = context;
    }

    public void scheduleUploadSamples() {
        // Cancelled first so rescheduling keeps a single daily alarm.
        cancelUploadSamples();
        Calendar calendar = Calendar.getInstance();
        // Only the hour changes; minutes, seconds and millis keep their current values, e.g.
        // 14:37:12 becomes 05:37:12 today.
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        DateTime alarmStart = DateTime.now().withMillis(calendar.getTimeInMillis());
        if (alarmStart.getMillis() < System.currentTimeMillis()){
            alarmStart = alarmStart.plusDays(1);
        }
        LogServices.info("startUploadSamples");

        // Daily inexact RTC alarm; it does not wake the device, so delivery can come later than
        // the start time.
        alarmManager.setInexactRepeating(AlarmManager.RTC, alarmStart.getMillis(), AlarmManager.INTERVAL_DAY, UploadSamplesService.createUploadPendingIntent(context));
    }

    public void cancelUploadSamples() {
        alarmManager.cancel(UploadSamplesService.createUploadPendingIntent(context));
    }

}
