package com.obvoza.keep_alive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.components.services.UploadStatusUpdates;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.enums.DeviceIndicator;
import com.dalsato.mobile_shared.model.DeviceProperty;

/**
 * Tells the server every hour that the device is still protected, by reporting the app version
 * property through UploadStatusUpdates (request code 2; the connectivity and app-version reports
 * use 1 and 3).
 */
public class KeepAliveManager {

    private static final int REQUEST_CODE = 2;
    private static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

    private final AlarmManager mAlarmManager;
    private final Context mContext;
    private final VPNSettingsProvider mSettingsProvider;
    private final DeviceNetworkHelper mNetworkHelper;

    public KeepAliveManager(AlarmManager alarmManager, Context context, VPNSettingsProvider settingsProvider, DeviceNetworkHelper networkHelper) {
        mAlarmManager = alarmManager;
        mContext = context;
        mSettingsProvider = settingsProvider;
        mNetworkHelper = networkHelper;
    }

    /**
     * Arms the hourly keep-alive, replacing an earlier one. With wakeUp the alarm wakes the device.
     */
    public void start(boolean wakeUp) {
        LogServices.info("Starting keep alive, interval: " + INTERVAL);
        int type = wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        mAlarmManager.setInexactRepeating(type, System.currentTimeMillis() + INTERVAL, INTERVAL, createPendingIntent());
    }

    /**
     * Sends one keep-alive now, outside the schedule.
     */
    public void sendNow() {
        LogServices.info("Sending keep alive");
        mContext.startService(createIntent());
    }

    public void stop() {
        LogServices.info("Stopping keep alive");
        mAlarmManager.cancel(createPendingIntent());
    }

    private PendingIntent createPendingIntent() {
        return PendingIntent.getService(mContext, REQUEST_CODE, createIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent createIntent() {
        DeviceProperty property = new DeviceProperty(DeviceIndicator.APP_VERSION.name(),
                new CommonUtils(mContext).getApplicationVersion(), null);
        Intent intent = new Intent(mContext, UploadStatusUpdates.class);
        intent.putExtra("ADDRESS", mSettingsProvider.getSettings().getPropertyUrl(mNetworkHelper.getSettingsHashedDeviceId()));
        intent.putExtra("PAYLOAD", new Gson().toJson(property));
        intent.putExtra("HEADERS", new String[]{"Content-Type:application/json"});
        return intent;
    }
}
