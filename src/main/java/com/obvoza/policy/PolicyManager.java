/*
 * Schedules and starts policy downloads run by PolicyDownloadService. A daily inexact repeating
 * alarm at a random hour and a one-shot retry 30 minutes out are set through AlarmManager, and
 * cancelPolicyScheduling removes both. An immediate download is queued as a POLICY retry message,
 * saved through RetryMsgDao, then pushed with RetrySendMsgManager.retryNow, with priority 99
 * unless a caller passes one.
 */
package com.obvoza.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.SchedulingUtils;
import com.obvoza.components.services.policy.PolicyDownloadService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class PolicyManager {

  @Inject SchedulingUtils mSchedulingUtils;
  @Inject AlarmManager mAlarmManager;
  @Inject Context mContext;
  @Inject RetrySendMsgManager mRetrySendMsgManager;
  @Inject RetryMsgDao mRetryMsgDao;

  public void scheduleDailyPolicyDownload() {
    LogServices.info("scheduling daily policy download...");

    // A fresh random hour per call, so each reschedule can land on a different hour.
    int hour = mSchedulingUtils.getRandomHourTime();
    long timeInMillis = mSchedulingUtils.getTimeNowWithHourMillis(hour);
    PendingIntent pendingIntent = PolicyDownloadService.createPendingIntent(mContext, "run_daily", 9100);
    // RTC follows wall-clock time without waking the device, and the inexact daily repeat may
    // drift from the computed start.
    mAlarmManager.setInexactRepeating(AlarmManager.RTC, timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);

    LogServices.info(String.format("Description will be downloaded every day at: %s next run at: %s", hour, timeInMillis));
  }

  public void schedulePolicyRetry() {
    LogServices.info("scheduling policy retry...");

    PendingIntent pendingIntent = PolicyDownloadService.createPendingIntent(mContext, "run_retry", 9101);
    // One-shot, 30 minutes (1,800,000 ms) from now; an equal pending intent replaces a retry
    // already set.
    mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

    LogServices.info("will try download policy again half hour");
  }

  public void cancelPolicyScheduling() {
    LogServices.info("canceling policy download scheduling...");

    // The intents must be rebuilt with the same action string and number as when scheduled for
    // AlarmManager to match and cancel them.
    mAlarmManager.cancel(PolicyDownloadService.createPendingIntent(mContext, "run_daily", 9100));
    mAlarmManager.cancel(PolicyDownloadService.createPendingIntent(mContext, "run_retry", 9101));
  }

  public synchronized void downloadPolicy() {
    // Default for callers without their own priority; the lock is reentrant, so calling the
    // synchronized method below is allowed.
    int priority = 99;

    downloadPolicyWithPriority(priority);
  }

  /**
   * Download policy with getting priority value
   */
  public synchronized void downloadPolicyWithPriority(int priority) {
    LogServices.verbose(String.format("Starts downloading policy with priority %s", priority));

    try {
      // The last timestamp is three days after the current UTC time. Saving first makes the
      // message available to retryNow, and any exception ends in a warning, not a rethrow.
      RetryMsg retryMsg = new RetryMsg("", RetryMsgType.POLICY.name(), "", "",
          "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), priority);
      mRetryMsgDao.save(retryMsg);
      mRetrySendMsgManager.retryNow("PolicyManager");
    } catch (Exception e) {
      LogServices.warning("Can't start downloading policy");
    }
  }
}
