/*
 * Manages downloads of ODD yara files through ODDDownloadService, all behind a feature flag read
 * by isOddEnabled. Daily scheduling, retry, immediate download and initialization do nothing when
 * the flag is off. Cancellation runs regardless, so alarms set while it was on can still be
 * removed. Downloads are queued as ODD retry messages and pushed with
 * RetrySendMsgManager.retryNow, and shouldDownloadOddFiles simply asks ODDUtils.
 */
package com.obvoza.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.ODDUtils;
import com.obvoza.common.util.SchedulingUtils;
import com.obvoza.components.services.policy.ODDDownloadService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class ODDManager {

  @Inject SchedulingUtils mSchedulingUtils;
  @Inject AlarmManager mAlarmManager;
  @Inject Context mContext;
  @Inject RetrySendMsgManager mRetrySendMsgManager;
  @Inject RetryMsgDao mRetryMsgDao;
  @Inject FeatureFlagHandler mFeatureFlagHandler;
  @Inject ODDUtils mODDUtils;

  /**
   * Passed to retryNow as the caller's name.
   */
  public static final String TAG = ODDManager.class.getSimpleName();

  public void scheduleDailyOddDownload() {
    if (isOddEnabled()) {
      LogServices.info("scheduling daily ODD yara files download...");

      // A new random hour each call; the first trigger time is derived from it by SchedulingUtils.
      int hour = mSchedulingUtils.getRandomHourTime();
      long timeInMillis = mSchedulingUtils.getTimeNowWithHourMillis(hour);
      PendingIntent pendingIntent = ODDDownloadService.createPendingIntent(mContext, "run_daily", 10100);
      // RTC alarms do not wake the device, and inexact repeating allows the system to shift each
      // daily run.
      mAlarmManager.setInexactRepeating(AlarmManager.RTC, timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);

      LogServices.info(String.format("ODD yara files will be downloaded every day at: %s next run at: %s", hour, formatDate(timeInMillis)));
    }

  }

  private String formatDate(long timeInMillis) {
    String dateStr = null;
    // A new formatter per call, since SimpleDateFormat is not thread-safe. It uses the default
    // time zone, and if formatting throws the method returns null, which the log then prints as
    // "null".
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    try {
      dateStr = simpleDateFormat.format(new Date(timeInMillis));
    } catch (Exception e) {
      LogServices.error("Failed to format dates", e);
    }

    return dateStr;
  }

  public void scheduleOddRetry() {
    if (isOddEnabled()) {
      LogServices.info("scheduling ODD yara files retry...");

      PendingIntent pendingIntent = ODDDownloadService.createPendingIntent(mContext, "run_retry", 10101);
      // Fires once, 30 minutes after now; re-setting with an equal intent replaces the earlier
      // retry.
      mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

      LogServices.info("will try download ODD yara files again half hour");
    }
  }

  public void cancelOddScheduling() {
    LogServices.info("canceling ODD yara files download scheduling...");

    // Not gated by the flag, so turning ODD off does not stop these alarms from being removed.
    mAlarmManager.cancel(ODDDownloadService.createPendingIntent(mContext, "run_daily", 10100));
    mAlarmManager.cancel(ODDDownloadService.createPendingIntent(mContext, "run_retry", 10101));
  }

  public synchronized void downloadOdd() {
    // Default priority 0, unlike the 99 used by PolicyManager and DescriptionsManager.
    int priority = 0;

    downloadOddWithPriority(priority);
  }

  public synchronized void downloadOddWithPriority(int priority) {
    if (isOddEnabled()) {
      LogServices.verbose(String.format("Starts downloading ODD yara files with priority %s", priority));
      try {
        // Final timestamp is three days past current UTC time. The message is saved before
        // retryNow so it is present when processing begins, and any exception is only logged.
        RetryMsg retryMsg = new RetryMsg("", RetryMsgType.ODD.name(), "", "",
                "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), priority);
        mRetryMsgDao.save(retryMsg);
        mRetrySendMsgManager.retryNow(TAG);
      } catch (Exception e) {
        LogServices.warning("Can't start downloading ODD yara files");
      }
    }
  }

  /**
   * Initialize ODD
   */
  public void initOdd() {
    if (isOddEnabled()) {
      LogServices.info("ODD is enabled, calling init");
      mODDUtils.init();
    } else {
      LogServices.info("ODD is disabled");
    }
  }

  /**
   * Get the odd enabled/disabled state
   * @return true if enabled
   */
  private boolean isOddEnabled() {
    return mFeatureFlagHandler.isFlagEnabled("android.SYS-16540.enable_odd");
  }

  /**
   * Determine if ODD files should be downloaded.
   * @return true if files should be downloaded.
   */
  public boolean shouldDownloadOddFiles() {
    // Not checked against the feature flag, so this answers even while ODD is disabled.
    return mODDUtils.shouldDownloadFiles();
  }
}
