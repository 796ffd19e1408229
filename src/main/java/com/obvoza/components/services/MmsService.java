package com.obvoza.components.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.util.Locale;

public class MmsService extends WakefulRoboIntentService {
    @Inject
    DeviceNetworkHelper _utils;
    @Inject
    AppPrefs _persistanceManager;
    @Inject
    DeviceInfoScheduler _deviceInfoManager;
    @Inject
    AlarmManager _alarmManager;

    private static final String localeList = buildLocaleList();

    private JsonObject transactionInfo = new JsonObject();
    private JsonArray mediaParts = new JsonArray();
    private JsonObject currentPart = new JsonObject();

    public MmsService() {
        super("MmsService");
    }

    public static PendingIntent createRetryIntent(Context context, String transactionId, int retryCount) {
        Intent intent = new Intent(context, MmsService.class);
        intent.putExtra("TRANSACTION_ID", transactionId);
        intent.putExtra("RETRY_COUNT", retryCount);

        PendingIntent retry = PendingIntent.getService(context, 6699, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return retry;
    }

    public void scheduleRetry(int interval, String transactionId, int retryCount) {
        Context context = getApplicationContext();
        _alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, createRetryIntent(context, transactionId, retryCount));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String transactionID = intent.getStringExtra("TRANSACTION_ID");
        int retryCount = intent.getIntExtra("RETRY_COUNT", 0);

        LogServices.info("Started MmsService for transaction id: " + transactionID);
        transactionInfo.addProperty("transaction_id",transactionID);
        int mmsID = queryMessageId(transactionID);

        if (!loadMediaParts(transactionID, mmsID))
        {
            if (retryCount == 0) {
                //first try failed try again in 30 seconds
                LogServices.info("Retry running MmsService in 30 seconds for transaction id: " + transactionID);
                scheduleRetry(30 * 1000, transactionID, 1);
            } else {
                if (retryCount < 5) {
                    LogServices.info("Retry running MmsService for transaction id: " + transactionID + " in 1 minutes. In retry: " + retryCount);
                    scheduleRetry(60 * 1000, transactionID, retryCount + 1);
                } else {
                    LogServices.info("Finish retry running MmsService for transaction id: " + transactionID);
                    transactionInfo.addProperty("error", "Could not get file for mms");
                    reportResult();
                }
            }
        }
        else {
            reportResult();
        }
    }

    private static String buildLocaleList() {
        Locale locale = Locale.getDefault();
        StringBuilder builder = new StringBuilder();

        appendLocale(builder, locale);
        if (!locale.equals(Locale.US)) {
            if (builder.length() > 0)
                builder.append(", ");
            appendLocale(builder, Locale.US);
        }

        return builder.toString();
    }

    private static void appendLocale(StringBuilder builder, Locale locale) {
        String language = locale.getLanguage();
        if (language != null) {
            builder.append(language);

            String country = locale.getCountry();
            if (country != null) {
                builder.append("-");
                builder.append(country);
            }
        }
    }

    private void reportResult() {
        if (transactionInfo.get("given_mimetype") == null || transactionInfo.get("files").getAsJsonArray().size() > 0)
        {
            DeviceProperty deviceProperty = new DeviceProperty(PropertiesConsts.SpecialProperties.StageFrightExtra.name(), transactionInfo.toString(), null);
            _deviceInfoManager.reportDeviceProperty(deviceProperty, true);
        }
    }

    private int queryMessageId(String transactionID)
    {
        ContentResolver resolver = getContentResolver();
        int resultMsgId = 0;

        String[] projection=new String[] {"*"};
        String urlStr="content://mms/inbox/";
        String selector = "tr_id" + " = ? ";
        Cursor c = resolver.query(Uri.parse(urlStr), null, selector, new String[]{transactionID}, null);

        if(c.moveToFirst())
        {
            do
            {
                String mid = c.getString(c.getColumnIndex("_id"));
                resultMsgId = Integer.valueOf(mid);
                String link = c.getString(c.getColumnIndex("ct_l"));
                LogServices.info("Mms link column value is: " + link);

                transactionInfo.addProperty("link", link);
                transactionInfo.addProperty("date", c.getString(c.getColumnIndex("date")));

            }
            while(c.moveToNext());
        }

        LogServices.info("Got id = " + resultMsgId + " for MMS transaction id: " + transactionID);
        return resultMsgId;
    }

    private boolean loadMediaParts(String transactionID, int messageId)
    {
        boolean result = true;

        String selectionPart = "mid=" + messageId;

        Uri uri = Uri.parse("content://mms/part");
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, selectionPart, null, null);

        if (cursor.moveToFirst()) {
            do
            {
                String partId = cursor.getString(cursor.getColumnIndex("_id"));
                String partType = cursor.getString(cursor.getColumnIndex("ct"));

                LogServices.info("MMS transaction id: "+transactionID+" mime type is: " + partType);

                if (partType.startsWith("image/") || partType.startsWith("video/")) {
                    currentPart = new JsonObject();
                    currentPart.addProperty("given_mimetype", partType);

                    savePart(transactionID, partId);
                    mediaParts.add(currentPart);
                }
            } while (cursor.moveToNext());

            transactionInfo.add("files", mediaParts);
        }
        else {
            LogServices.warning("Could not get Mms part data for transaction: " + transactionID);
            result = false;
        }

        return result;
    }

    private void savePart(String transactionID, String partId) {
    }
}
