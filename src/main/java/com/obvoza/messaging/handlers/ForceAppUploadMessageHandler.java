package com.obvoza.messaging.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.components.services.app_process.AppUploadService;
import com.obvoza.messaging.AbstractMessageHandler;
import com.dalsato.mobile_shared.model.ForceUpload;

public class ForceAppUploadMessageHandler extends AbstractMessageHandler {
    public static final String TAG = ForceAppUploadMessageHandler.class.getSimpleName();

    public ForceAppUploadMessageHandler(Context context, DeviceNetworkHelper deviceIdentity) {
        super(context, deviceIdentity);
    }

    @Override
    public void handleMessage() {
        Intent serviceIntent = AppUploadService.createIntent(getContext(), TAG);
        boolean isPreExecuteStopped = getContext().stopService(serviceIntent);

        ForceUpload forceUploadMsg = new Gson().fromJson(getData(), ForceUpload.class);
        serviceIntent.putExtra("FORCE_UPLOAD", true);
        serviceIntent.putExtra("APP_ID", forceUploadMsg.getAppId());
        getContext().startService(serviceIntent);
        if (isPreExecuteStopped) {
            // a running upload service was stopped above, so start it again
            Intent restartServiceIntent = AppUploadService.createIntent(getContext(), TAG);
            getContext().startService(restartServiceIntent);
        }
    }
}
