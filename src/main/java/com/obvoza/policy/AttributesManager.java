/*
 * Schedules and triggers the fetch of server attributes. Two alarms start
 * AttributesFromServerService: a daily inexact repeating one at a random hour, and a one-shot
 * retry half an hour out. cancelAttributesScheduling removes both. startServerAttributes instead
 * queues a SERVER_ATTRIBUTES retry message and asks RetrySendMsgManager to process it at once.
 */
package com.obvoza.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.SchedulingUtils;
import com.obvoza.components.services.AttributesFromServerService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class AttributesManager {

    @Inject
    SchedulingUtils mSchedulingUtils;
    @Inject
    AlarmManager mAlarmManager;
    @Inject
    Context mContent;
    @Inject
    RetrySendMsgManager mRetrySendMsgManager;
    @Inject
    RetryMsgDao mRetryMsgDao;

    public void scheduleDailyAttributes() {
        LogServices.info("scheduling daily server attributes ...");


        // A new random hour is drawn on each call, so calling this again can move the daily run to
        // another hour.
        int hour = mSchedulingUtils.getRandomHourTime();
        long timeInMillis = mSchedulingUtils.getTimeNowWithHourMillis(hour);
        PendingIntent pendingIntent = AttributesFromServerService.newPendingIntent(mContent, "run_daily", 9010);
        // RTC alarms follow wall-clock time and do not wake the device; a due alarm is delivered
        // at the next wake, and inexact repeating lets the system shift each daily delivery.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);

        LogServices.info(String.format("Server attributes will be checked every day at: %s next run at: %s", hour, timeInMillis));

    }

    public void scheduleAttributesRetry() {
        LogServices.info("scheduling server attributes retry...");

        PendingIntent pendingIntent = AttributesFromServerService.newPendingIntent(mContent, "run_retry", 9011);
        // Fires once, 30 minutes (1,800,000 ms) after now; setting it again with an equal intent
        // replaces the pending retry rather than adding a second one.
        mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        LogServices.info("will try server attributes again half hour");
    }

    public void cancelAttributesScheduling() {
        LogServices.info("canceling server attributes scheduling...");

        // Each intent is rebuilt with the same action string and number used when scheduling,
        // which is how AlarmManager matches the alarm to cancel.
        mAlarmManager.cancel(AttributesFromServerService.newPendingIntent(mContent, "run_daily", 9010));
        mAlarmManager.cancel(AttributesFromServerService.newPendingIntent(mContent, "run_retry", 9011));
    }

    public synchronized void startServerAttributes() {

        try {
            // The final argument is three days after the current UTC time. Saving before retryNow
            // means the message is already in the DAO when processing starts, and any exception is
            // only logged as a warning.
            RetryMsg retryMsg = new RetryMsg("", RetryMsgType.SERVER_ATTRIBUTES.name(), "", "",
                    "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis());
            mRetryMsgDao.save(retryMsg);
            mRetrySendMsgManager.retryNow("AttributesManager");

        } catch (Exception e) {
            LogServices.warning("Can't start server attributes");

        }
    }
}
