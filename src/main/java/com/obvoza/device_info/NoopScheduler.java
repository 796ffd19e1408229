package com.obvoza.device_info;

import android.app.AlarmManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * Scheduler whose start and stop do nothing.
 */
public class NoopScheduler {

    Context context;
    private AlarmManager alarmManager;

    /**
     * Calling start or stop has no effect: no alarm is set or cancelled.
     */
    @Inject
    public NoopScheduler(Context context, AlarmManager alarmManager) {
        this.alarmManager = alarmManager;
        this.context = context;
    }


    public void start() {

    }

    public void stop() {

    }
}
