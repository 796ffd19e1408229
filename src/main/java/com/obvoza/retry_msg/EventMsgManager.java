/*
 * Binds the shared retry scheduling to the stored event message queue. Alarms and direct starts
 * target EventMsgQueueService, and a retry is only scheduled while the event message table holds
 * rows.
 */
package com.obvoza.retry_msg;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.components.services.retry_msg.EventMsgQueueService;
import com.obvoza.dao.EventMsgDao;

@Singleton
public class EventMsgManager extends RetryScheduler {

    private EventMsgDao eventMsgDao;

    @Inject
    public EventMsgManager(AlarmManager alarmManager,Context context,EventMsgDao eventMsgDao){
        super(alarmManager,context,EventMsgManager.class.getSimpleName());
        this.eventMsgDao = eventMsgDao;
    }

    @Override
    Intent getServiceIntent() {
        return new Intent(context, EventMsgQueueService.class);
    }

    public void clearMessages() {
        eventMsgDao.deleteAll();
    }

    /**
     * scheduleRetry reads this count and schedules nothing when it is zero.
     */
    @Override
    int getPendingCount() {
        return  eventMsgDao.getCount();
    }
}
