package com.obvoza.components.services.device_info;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DeviceDetectedAttributesService extends WakefulRoboIntentService {
    protected static final String logTag = DeviceDetectedAttributesService.class.getSimpleName();

    @Inject
    RetrySendMsgManager mRetryManager;
    @Inject
    RetryMsgDao mRetryMsgDao;

    /**
     * Creates an IntentService. Invoked by your subclass's constructor.
     * @param name Used to name the worker thread, important only for debugging.
     */
    public DeviceDetectedAttributesService(String name) {
        super(name);
    }

    public DeviceDetectedAttributesService() {
        super("DeviceDetectedAttributesService");
    }


    @Override
    protected void doWakefulWork(Intent intent) {
        boolean clearAllData = false;
        boolean clearSmsData = false;
        boolean periodicScan = false;

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            clearAllData = bundle.getBoolean("clear_all_data", false);
            clearSmsData = bundle.getBoolean("clear_sms_data", false);
            periodicScan = bundle.getBoolean("periodicScan", false);
        }

        try {
            if (clearAllData) {
                RetryMsg retryMsg = new RetryMsg("", RetryMsgType.DEVICE_DETECTED_ATTRIBUTES.name(), "clear_all_data", null, "", 1,
                        new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), 0);
                mRetryMsgDao.save(retryMsg);

            } else if (clearSmsData) {
                RetryMsg retryMsg = new RetryMsg("", RetryMsgType.SMS_LIST.name(), "clear_sms_data", null, "", 1,
                        new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), 0);
                mRetryMsgDao.save(retryMsg);

            } else {
                String periodicType = (periodicScan ? "periodicScan" : "");
                LogServices.info("periodic scan: " + periodicScan);
                RetryMsg retryMsg1 = new RetryMsg("", RetryMsgType.SMS_SCAN.name(), periodicType, "", "", 1,
                        new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), 0);
                mRetryMsgDao.save(retryMsg1);
                RetryMsg retryMsg2 = new RetryMsg("", RetryMsgType.DEVICE_DETECTED_ATTRIBUTES.name(), "", null, "", 1,
                        new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), 0);
                mRetryMsgDao.save(retryMsg2);
            }
            mRetryManager.retryNow(logTag);
        } catch (Exception e) {
            LogServices.error("Got the following error when trying to save properties handler to retry msg mechanism", e);
        }
    }

    public static PendingIntent createPendingIntent(Context context, int requestCode, boolean forceUpdate, boolean clearAllData, boolean periodicScan, boolean clearSmsData) {
        Intent originIntent = new Intent(context, DeviceDetectedAttributesService.class);
        originIntent.putExtra("DevicePropService.props.type", forceUpdate ? "force" : "");
        originIntent.putExtra("clear_all_data", clearAllData);
        originIntent.putExtra("clear_sms_data", clearSmsData);
        originIntent.putExtra("periodicScan", periodicScan);
        return PendingIntent.getService(context, requestCode, originIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
