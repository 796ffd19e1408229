package com.obvoza.messaging.handlers;

import android.content.Context;

import com.google.gson.Gson;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.messaging.AbstractMessageHandler;
import com.obvoza.messaging.model.PropertiesUploadNotification;

public class PropertiesUploadMessageHandler extends AbstractMessageHandler {
    DeviceInfoScheduler deviceInfoManager;

    public PropertiesUploadMessageHandler(Context context, DeviceNetworkHelper deviceIdentity,
                                          DeviceInfoScheduler deviceInfoManager) {
        super(context, deviceIdentity);
        this.deviceInfoManager = deviceInfoManager;
    }

    @Override
    public void handleMessage() {
        try{
            PropertiesUploadNotification notification = new Gson().fromJson(getData(), PropertiesUploadNotification.class);
            LogServices.info(String.format("Handling properties force upload, type: %s", notification.getType()));
            deviceInfoManager.forceDeviceProperties(notification.getType());
        }catch(Exception e) {
            LogServices.error("Error in parsing properties upload notification\n", e);
        }
    }
}
