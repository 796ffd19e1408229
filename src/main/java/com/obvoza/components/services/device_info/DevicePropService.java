package com.obvoza.components.services.device_info;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DevicePropService extends WakefulRoboIntentService {

    protected static final String logTag = DevicePropService.class.getSimpleName();

    @Inject
    RetrySendMsgManager _retryManager;
    @Inject
    RetryMsgDao _retryMsgDao;

    protected DevicePropService(String name) {
        super(name);
    }

    public DevicePropService(){
        super("DevicePropService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        LogServices.verbose("doWakefulWork start");

        String props = "";
        int priority = 0;
        String type = "";

        if (intent != null) {
            props = intent.getExtras().getString("DevicePropService.props.extra", "");
            priority = intent.getExtras().getInt("DevicePropService.props.priority", 0);
            type = intent.getExtras().getString("DevicePropService.props.type", "");
        }

        try{
            RetryMsg retryMsg = new RetryMsg("", RetryMsgType.PROPERTIES_LIST.name(), type, props, "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), priority);
            _retryMsgDao.save(retryMsg);
            _retryManager.retryNow(logTag);
        } catch (Exception e){
            LogServices.error("Got the following error when trying to save properties handler to retry msg mechanism", e);
        }
    }

    public static PendingIntent createPendingIntent(Context context, int requestCode, int priority) {
        Intent originIntent = new Intent(context, DevicePropService.class);
        originIntent.putExtra("DevicePropService.props.type", String.valueOf(priority));
        return PendingIntent.getService(context, requestCode, originIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPendingIntent(Context context, int requestCode){
        return createPendingIntent(context, requestCode, 0);
    }

    public static PendingIntent createPendingIntent(Intent intent, Context context, int requestCode){
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
