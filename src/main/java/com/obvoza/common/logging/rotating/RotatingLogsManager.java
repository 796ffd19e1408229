package com.obvoza.common.logging.rotating;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvanex.android.log.LogLevel;
import com.alvanex.android.log.Logger;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.receivers.UploadLogsAlarmReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's log lines to files under LogServices.getLogsLocation: the current file is
 * rolled over to numbered copies once it grows past MAX_FILE_SIZE, keeping MAX_BACKUPS of them.
 * LogsUploaderService zips and uploads every ".log" file of that folder; this class starts it on
 * request and, when the configuration asks for daily logs, once a day by alarm.
 */
@Singleton
public class RotatingLogsManager implements Logger {

    static final String LOG_FILE_NAME = "obvoza.log";
    private static final long MAX_FILE_SIZE = 256 * 1024;
    private static final int MAX_BACKUPS = 3;
    private static final int UPLOAD_ALARM_REQUEST_CODE = 6006;
    private static final String LOGS_UPLOADER_SERVICE = "com.obvoza.components.services.LogsUploaderService";

    private final Context mContext;
    private final AppPrefs mPrefs;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private Writer mWriter;

    @Inject
    public RotatingLogsManager(Application application, AppPrefs prefs) {
        mContext = application;
        mPrefs = prefs;
    }

    public File getCurrentLogFile() {
        return new File(LogServices.getLogsLocation(mContext), LOG_FILE_NAME);
    }

    @Override
    public void log(String tag, LogLevel logLevel, Throwable exception, String message) {
        StringBuilder line = new StringBuilder();
        synchronized (this) {
            line.append(mDateFormat.format(new Date()));
        }
        line.append(' ').append(levelLetter(logLevel)).append('/').append(tag)
                .append(" [").append(Thread.currentThread().getName()).append("] ");
        if (message != null) {
            line.append(message);
        }
        if (exception != null) {
            line.append('\n').append(Log.getStackTraceString(exception));
        }
        line.append('\n');
        write(line.toString());
    }

    @Override
    public void log(String tag, LogLevel logLevel, Throwable exception, String format, Object... args) {
        log(tag, logLevel, exception, format == null ? null : String.format(format, args));
    }

    private static char levelLetter(LogLevel logLevel) {
        return logLevel == null ? '?' : logLevel.name().charAt(0);
    }

    private synchronized void write(String text) {
        try {
            File file = getCurrentLogFile();
            if (file.length() > MAX_FILE_SIZE) {
                roll();
            }
            if (mWriter == null) {
                mWriter = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            }
            mWriter.write(text);
            mWriter.flush();
        } catch (IOException e) {
            // logging must never break the caller, and logging the failure would come back here
            closeWriter();
        }
    }

    /**
     * obvoza.log becomes obvoza.log.1, the older copies move up one number and the oldest is
     * dropped.
     */
    private synchronized void roll() {
        closeWriter();
        File dir = LogServices.getLogsLocation(mContext);
        new File(dir, LOG_FILE_NAME + "." + MAX_BACKUPS).delete();
        for (int i = MAX_BACKUPS - 1; i >= 1; i--) {
            File from = new File(dir, LOG_FILE_NAME + "." + i);
            if (from.exists()) {
                from.renameTo(new File(dir, LOG_FILE_NAME + "." + (i + 1)));
            }
        }
        File current = new File(dir, LOG_FILE_NAME);
        if (current.exists()) {
            current.renameTo(new File(dir, LOG_FILE_NAME + ".1"));
        }
    }

    private synchronized void closeWriter() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException ignored) {
            }
            mWriter = null;
        }
    }

    /**
     * Deletes the current file and its rolled copies; the next line starts a new file.
     */
    public synchronized void clearLogs() {
        closeWriter();
        File dir = LogServices.getLogsLocation(mContext);
        new File(dir, LOG_FILE_NAME).delete();
        for (int i = 1; i <= MAX_BACKUPS; i++) {
            new File(dir, LOG_FILE_NAME + "." + i).delete();
        }
    }

    /**
     * Closes the current file and starts a new one.
     */
    public void rotateLogs(LogCategory category, boolean notifyUser, boolean useDefaultServer) {
        LogServices.info(String.format("Rotating logs [%s] notify user: %s, default server: %s", category, notifyUser, useDefaultServer));
        roll();
    }

    /**
     * Rolls the current file over and starts LogsUploaderService for everything in the logs folder.
     */
    public void uploadLogs(LogCategory category, boolean notifyUser, boolean useDefaultServer) {
        rotateLogs(category, notifyUser, useDefaultServer);
        // named, not referenced, so logging does not pull the uploader's classes in at compile time
        Intent intent = new Intent().setClassName(mContext, LOGS_UPLOADER_SERVICE);
        intent.putExtra("com.obvoza.common.logging.ACTION_ACTION_NOTIFY_USER", notifyUser);
        intent.putExtra("com.obvoza.common.logging.ACTION_ALARM_USE_DEFAULT_SERVER", useDefaultServer);
        intent.putExtra("com.obvoza.common.logging.ACTION_ALARM_USER_REQUESTED_TO_LOAD", category.name());
        mPrefs.setLastLogsUploadTime(System.currentTimeMillis());
        mContext.startService(intent);
    }

    public void start() {
        startRotation();
    }

    /**
     * Arms the daily upload alarm when the configuration asks for daily logs, and cancels it
     * otherwise.
     */
    public void startRotation() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createUploadPendingIntent();
        alarmManager.cancel(pendingIntent);
        if (mPrefs.shouldUploadDailyLogs()) {
            LogServices.info("Scheduling daily logs upload");
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public void stopRotation() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createUploadPendingIntent());
    }

    public void onConfigurationUpdated() {
        startRotation();
    }

    private PendingIntent createUploadPendingIntent() {
        Intent intent = new Intent(mContext, UploadLogsAlarmReceiver.class);
        return PendingIntent.getBroadcast(mContext, UPLOAD_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
