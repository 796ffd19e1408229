package com.obvoza.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.obvoza.common.DeviceDetectedAttributesUtils;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.model.SMSIDWrapper;
import com.dalsato.mobile_shared.enums.ResourceChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the SMS store when it changes and hands the messages with links, and the checked messages
 * that were deleted, to SMSObserverManager. A change reads the messages received since the last
 * one seen (the full history period on the first run); a periodic scan reads the periodic history
 * period again so that known links are checked once more.
 */
public class SMSContentObserver extends ContentObserver {

    static final Uri SMS_URI = Uri.parse("content://sms");

    private final Context mContext;
    private final SMSObserverManager mManager;
    private final ContentResolver mContentResolver;
    private final SMSCursorParser mCursorParser;
    private final AppPrefs mPrefs;
    private final DeviceDetectedAttributesUtils mAttributesUtils;
    private final DeviceNetworkHelper mUtils;
    private final MalwareDetection mMalwareDetection;

    public SMSContentObserver(Context context, SMSObserverManager manager, Handler handler, ContentResolver contentResolver,
                              SMSCursorParser cursorParser, AppPrefs prefs, DeviceDetectedAttributesUtils attributesUtils,
                              DeviceNetworkHelper utils, MalwareDetection malwareDetection) {
        super(handler);
        mContext = context;
        mManager = manager;
        mContentResolver = contentResolver;
        mCursorParser = cursorParser;
        mPrefs = prefs;
        mAttributesUtils = attributesUtils;
        mUtils = utils;
        mMalwareDetection = malwareDetection;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogServices.verbose("SMS store changed");
        processSms(false);
    }

    public synchronized void processSms(boolean periodicScan) {
        if (!mPrefs.isSmsPhishingEnabled()) {
            LogServices.info("SMS phishing is disabled, not scanning messages");
            return;
        }
        long now = System.currentTimeMillis();
        long lastReceived = mPrefs.getLastSmsMessageReceivedTime();
        long since;
        if (periodicScan) {
            since = now - mPrefs.getPeriodicScanSmsHistoryPeriod();
        } else if (lastReceived > 0) {
            since = lastReceived;
        } else {
            since = now - mPrefs.getFullScanSmsHistoryPeriod();
        }

        Map<SMSIDWrapper, SMSMessage> known = mAttributesUtils.getSmsPhishingAttributes(ResourceChange.INSERTED);
        List<SMSMessage> newMessages = new ArrayList<>();
        long newestDate = lastReceived;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(SMS_URI, SMSCursorParser.PROJECTION, "date > ?",
                    new String[]{String.valueOf(since)}, "date DESC");
            for (SMSMessage message : mCursorParser.parse(cursor, mPrefs.getScanSmsCountLimit())) {
                newestDate = Math.max(newestDate, parseDate(message.getDate()));
                if (message.getUrls().isEmpty()) {
                    continue;
                }
                if (periodicScan || !known.containsKey(new SMSIDWrapper(message.getMsgId(), message.getThreadId(), message.getDate()))) {
                    newMessages.add(message);
                }
            }
        } catch (Exception e) {
            LogServices.error("Failed to read the SMS store", e);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<SMSMessage> deletedMessages = new ArrayList<>();
        for (SMSMessage message : known.values()) {
            if (!exists(message.getMsgId())) {
                deletedMessages.add(message);
            }
        }

        LogServices.info(String.format("SMS scan (periodic: %s): %s messages with links, %s deleted",
                periodicScan, newMessages.size(), deletedMessages.size()));
        if (newestDate > lastReceived) {
            mPrefs.setLastSmsMessageReceivedTime(newestDate);
        }
        if (periodicScan) {
            mPrefs.setSmsPeriodicScanTime(now);
        }
        SMSBatch batch = new SMSBatch(newMessages, deletedMessages);
        if (!batch.isEmpty()) {
            mManager.sendBatch(batch);
        }
    }

    private boolean exists(String msgId) {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(SMS_URI, new String[]{"_id"}, "_id = ?", new String[]{msgId}, null);
            // An unreadable store counts as the message still being there.
            return cursor == null || cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private long parseDate(String date) {
        try {
            return Long.parseLong(date);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
