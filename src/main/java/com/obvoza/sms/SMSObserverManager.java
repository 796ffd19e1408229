package com.obvoza.sms;

import android.content.Context;
import android.content.Intent;

import com.obvoza.common.DeviceDetectedAttributesUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.services.SMSService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.gson.GsonUtils;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Runs SMSService while SMS phishing detection is on, asks it for scans, and queues the batches
 * its observer reads as SMS_LIST retry messages for the phishing check.
 */
public class SMSObserverManager {

    private static final String TAG = SMSObserverManager.class.getSimpleName();

    private final Context mContext;
    private final AppPrefs mPrefs;
    private final DeviceDetectedAttributesUtils mAttributesUtils;
    private final RetryMsgDao mRetryMsgDao;
    private final RetrySendMsgManager mRetrySendMsgManager;
    private final GsonUtils mGsonUtils;
    private final DeviceInfoScheduler mDeviceInfoScheduler;

    public SMSObserverManager(Context context, AppPrefs prefs, DeviceDetectedAttributesUtils attributesUtils,
                              RetryMsgDao retryMsgDao, RetrySendMsgManager retrySendMsgManager, GsonUtils gsonUtils,
                              DeviceInfoScheduler deviceInfoScheduler) {
        mContext = context;
        mPrefs = prefs;
        mAttributesUtils = attributesUtils;
        mRetryMsgDao = retryMsgDao;
        mRetrySendMsgManager = retrySendMsgManager;
        mGsonUtils = gsonUtils;
        mDeviceInfoScheduler = deviceInfoScheduler;
    }

    /**
     * Starts the SMS service when detection is on. When it is off the service is stopped and the
     * stored SMS data is cleared once.
     */
    public void refreshRegistration() {
        if (mPrefs.isSmsPhishingEnabled()) {
            mPrefs.setSmsPhishingDataCleared(false);
            startSmsService();
        } else {
            LogServices.info("SMS phishing is disabled, stopping the SMS service");
            mContext.stopService(new Intent(mContext, SMSService.class));
            if (!mPrefs.isSmsPhishingDataCleared()) {
                mDeviceInfoScheduler.runDetectedAttributesReporting(0, false, true);
            }
        }
    }

    public void startSmsService() {
        if (mPrefs.isSmsPhishingEnabled()) {
            mContext.startService(new Intent(mContext, SMSService.class));
        }
    }

    /**
     * Asks the SMS service to read the SMS store; a periodic scan also records its time.
     */
    public void requestScan(boolean periodicScan) {
        if (!mPrefs.isSmsPhishingEnabled()) {
            LogServices.info("SMS phishing is disabled, scan not requested");
            return;
        }
        Intent intent = new Intent(mContext, SMSService.class);
        intent.putExtra("SCAN_SMS_MESSAGES", true);
        intent.putExtra("PERIODIC_SCAN_SMS_MESSAGES", periodicScan);
        mContext.startService(intent);
    }

    /**
     * Queues the batch for SMSPhishingRetrySendMsgHandler and asks for it to be sent.
     */
    public void sendBatch(SMSBatch batch) {
        String payload = mGsonUtils.toJson(batch);
        RetryMsg msg = new RetryMsg("", RetryMsgType.SMS_LIST.name(), "", payload, "", 1,
                new DateTime(DateTimeZone.UTC).plusDays(3).getMillis());
        mRetryMsgDao.save(msg);
        LogServices.info(String.format("Queued SMS batch: %s new, %s deleted", batch.getNewMessages().size(),
                batch.getDeletedMessages().size()));
        mRetrySendMsgManager.retryNow(TAG);
    }
}
