package com.obvoza.messaging.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.services.app_process.AppUploadService;
import com.obvoza.messaging.AbstractMessageHandler;
import com.dalsato.mobile_shared.model.AppUpload;

public class AppUploadRequestMessageHandler extends AbstractMessageHandler {
    public static final String TAG = AppUploadRequestMessageHandler.class.getSimpleName();

    public AppUploadRequestMessageHandler(Context context, DeviceNetworkHelper deviceIdentity) {
        super(context, deviceIdentity);
    }

    @Override
    public void handleMessage() {
        try {
            Intent serviceIntent = AppUploadService.createIntent(getContext(), TAG);

            AppUpload appUploadMsg = new Gson().fromJson(getData(), AppUpload.class);
            String appId = appUploadMsg.getAppId();
            serviceIntent.putExtra("APP_ID", appId);
            LogServices.info("Got app upload request for: " + appId);
            getContext().startService(serviceIntent);
        } catch (Exception e) {
            LogServices.error("Failed to handle message");
        }
    }
}
