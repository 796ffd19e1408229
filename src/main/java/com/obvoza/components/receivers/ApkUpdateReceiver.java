/*
 * Reacts to package install, replace and removal broadcasts by asking the app list processing
 * service to refresh the installed-app list. A package-name check and a filter on the replace flag
 * drop broadcasts that have nothing to process. Each accepted event is reported to BulkDetector.
 * While it reports bulk mode, the work is deferred to a wake-up alarm at the stored bulk-mode end
 * time. Otherwise AppListProcessor is started at once, and installs and replacements are also
 * tracked and tagged with the package name.
 */
package com.obvoza.components.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.obvoza.app_manager.BulkDetector;
import com.obvoza.common.analytics.FastAnalysisTracker;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.app_process.AppListProcessor;

import java.text.MessageFormat;

import roboguice.receiver.RoboBroadcastReceiver;

//A receiver for broadcast Intents about application installled to device.
//That way it knows about installed/replaced/uninstalled apps.
public class ApkUpdateReceiver extends RoboBroadcastReceiver
{
    public static final String TAG = ApkUpdateReceiver.class.getSimpleName ();

    @Inject
    AppPrefs mPersistanceManager;
    @Inject
    BulkDetector mBulkDetector;
    @Inject
    AlarmManager mAlarmManager;
    @Inject
    FastAnalysisTracker mFastAnalysisTracker;

    @Override
    protected void handleReceive (final Context context, final Intent intent)
    {
        LogServices.info ("App list has changed, updating cloud");
        final String action = intent.getAction ();
        final Uri uri = intent.getData ();
        String packageName = null;
        if (uri != null)
        {
            // For package broadcasts the data URI has the form package:name, so the
            // scheme-specific part is the package name.
            packageName = uri.getSchemeSpecificPart ();
        }

        LogServices.info (MessageFormat.format ("ApkUpdateReceiver got the following action - [{0}] for package - [{1}]",
                                                action, packageName));

        if (packageName == null)
        {
            LogServices.info ("No package name, therefore we exit");
            return;
        }

        // Defaults to false when the extra is absent, so plain installs and removals pass the
        // filter below.
        final boolean replacing = intent.getBooleanExtra (Intent.EXTRA_REPLACING, false);

        if (replacing && !Intent.ACTION_PACKAGE_REPLACED.equals (action))
        {
            // Package is being replaced. Skip this intent.
            // We are only interested in the second replace callback which has the action Intent.ACTION_PACKAGE_REPLACED.
            LogServices.info (MessageFormat
                                      .format (
                                              "ApkUpdateReceiver got the following action - [{0}] with EXTRA_REPLACING true --> ignore.",
                                              action));
            return;
        }
        // Reporting this event before asking isBulkMode lets the current event take part in the
        // bulk decision.
        mBulkDetector.onAppProcessed ();

        if (mBulkDetector.isBulkMode ())
        {
            LogServices.info ("We are in bulk mode");

            final PendingIntent pi = AppListProcessor.createBulkPendingIntent (context, TAG);

            // RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device, so
            // getBulkModeUntil has to return such a time.
            mAlarmManager.set (AlarmManager.RTC_WAKEUP, mPersistanceManager.getBulkModeUntil (), pi);
        }
        else
        {
            final Intent serviceIntent = AppListProcessor.createIntent (context.getApplicationContext (), true, false, false, TAG);
            // Removals also start the service, but without install tracking or the ReceiverPackage
            // extra.
            if (Intent.ACTION_PACKAGE_ADDED.equals (action) || Intent.ACTION_PACKAGE_REPLACED.equals (action))
            {
                mFastAnalysisTracker.trackInstall (packageName);
                serviceIntent.putExtra ("ReceiverPackage", packageName);
            }
            context.startService (serviceIntent);
        }
    }
}
