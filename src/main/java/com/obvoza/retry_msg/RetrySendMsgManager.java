/*
 * Binds the shared retry scheduler to the HTTP retry queue. Its alarms and direct starts target
 * RetrySendHttpMsgService, and pending work is counted in the retry message table.
 */
package com.obvoza.retry_msg;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.components.services.retry_msg.RetrySendHttpMsgService;
import com.obvoza.dao.RetryMsgDao;

@Singleton
public class RetrySendMsgManager extends RetryScheduler {

    private RetryMsgDao retryMsgDao;

    @Inject
    public RetrySendMsgManager(AlarmManager alarmManager, Context context, RetryMsgDao retryMsgDao) {
        super(alarmManager, context, RetrySendMsgManager.class.getSimpleName());
        this.retryMsgDao = retryMsgDao;
    }

    @Override
    Intent getServiceIntent() {
        return new Intent(context, RetrySendHttpMsgService.class);
    }

    @Override
    int getPendingCount() {
        return retryMsgDao.getCount();
    }

    /**
     * scheduleRetry only schedules while getCount reports rows, so an emptied table stops new
     * retries from being queued.
     */
    public void clearMessages() {
        retryMsgDao.deleteAll();
    }

    /**
     * Passes a 5000 ms delay, so the service starts from a one-shot alarm about five seconds
     * later, not immediately.
     */
    public void retryNow(String requestedBy) {
        super.scheduleRetryNow(requestedBy);
    }

    /**
     * Unlike retryNow, this sets the alarm even when no messages are stored.
     */
    public void retryAfter(long delay) {
        super.scheduleRetryAfter(delay);
    }
}
