/*
 * Schedules and starts downloads of descriptions through DescriptionDownloadService: a daily
 * inexact repeating alarm at a random hour, a one-shot retry 30 minutes later, and cancellation of
 * both. An immediate download is queued as a DESCRIPTIONS retry message saved through RetryMsgDao
 * and then handed to RetrySendMsgManager.retryNow. downloadDescriptions always uses priority 99.
 */
package com.obvoza.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.SchedulingUtils;
import com.obvoza.components.services.policy.DescriptionDownloadService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class DescriptionsManager {

  @Inject SchedulingUtils mSchedulingUtils;
  @Inject AlarmManager mAlarmManager;
  @Inject Context mContext;
  @Inject RetrySendMsgManager mRetrySendMsgManager;
  @Inject RetryMsgDao mRetryMsgDao;

  public void scheduleDailyDescriptions() {
    LogServices.info("scheduling daily descriptions download...");

    // Drawn fresh on every call, so rescheduling may pick a different hour than before.
    int hour = mSchedulingUtils.getRandomHourTime();
    long timeInMillis = mSchedulingUtils.getTimeNowWithHourMillis(hour);
    PendingIntent pendingIntent = DescriptionDownloadService.createPendingIntent(mContext, "run_daily", 9000);
    // RTC does not wake the device, and the inexact repeating alarm may be delivered somewhat
    // later than the computed time each day.
    mAlarmManager.setInexactRepeating(AlarmManager.RTC, timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);

    LogServices.info(String.format("Description will be downloaded every day at: %s next run at: %s", hour, timeInMillis));
  }

  public void scheduleDescriptionsRetry() {
    LogServices.info("scheduling descriptions retry...");

    PendingIntent pendingIntent = DescriptionDownloadService.createPendingIntent(mContext, "run_retry", 9001);
    // One-shot alarm 30 minutes after now; an equal pending intent replaces an earlier retry
    // instead of stacking.
    mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

    LogServices.info("will try download descriptions again half hour");
  }

  public void cancelDescriptionsScheduling() {
    LogServices.info("canceling descriptions download scheduling...");

    // Cancelling works only with intents built from the same action string and number as in the
    // two scheduling methods above.
    mAlarmManager.cancel(DescriptionDownloadService.createPendingIntent(mContext, "run_daily", 9000));
    mAlarmManager.cancel(DescriptionDownloadService.createPendingIntent(mContext, "run_retry", 9001));
  }

  public synchronized void downloadDescriptions() {
    // Fixed default priority for callers that give none; ODDManager's default is 0 instead.
    int priority = 99;

    downloadDescriptionsWithPriority(priority);
  }

  /**
   * Download description with getting priority value
   */
  public synchronized void downloadDescriptionsWithPriority(int priority) {
    LogServices.verbose(String.format("Starts downloading description with priority %s", priority));
    try {
      // The message carries the caller's priority and a final timestamp three days past the
      // current UTC time. synchronized keeps concurrent callers from interleaving save and
      // retryNow, and a failure is logged and swallowed.
      RetryMsg retryMsg = new RetryMsg("", RetryMsgType.DESCRIPTIONS.name(), "", "",
          "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), priority);
      mRetryMsgDao.save(retryMsg);
      mRetrySendMsgManager.retryNow("DescriptionsManager");
    } catch (Exception e) {
      LogServices.warning("Can't start downloading description");
    }
  }
}
