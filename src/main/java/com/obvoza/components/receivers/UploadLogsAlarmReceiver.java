/*
 * On an alarm broadcast, uploads rotating logs of the Interval category through
 * RotatingLogsManager. It does so only once first run is over and a device configuration exists;
 * otherwise the alarm is ignored.
 */
package com.obvoza.components.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.logging.rotating.LogCategory;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.common.prefs.AppPrefs;

import roboguice.receiver.RoboBroadcastReceiver;

public class UploadLogsAlarmReceiver extends RoboBroadcastReceiver {

    @Inject
    AppPrefs mPersistanceManager;
    @Inject
    RotatingLogsManager mRotatingLogsManager;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        // Nothing is uploaded before setup completes, not even a log line.
        if (mPersistanceManager.isFirstRun() || !mPersistanceManager.hasDeviceConfiguration()) {
            return;
        }
        LogServices.info("Log uploading triggered by alaram");
        mRotatingLogsManager.uploadLogs (LogCategory.Interval, false, false);
    }
}
