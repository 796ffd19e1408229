package com.obvoza.messaging;

import android.content.Context;

import com.google.gson.Gson;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.dalsato.mobile_shared.model.BasicNotificationModel;

import java.text.MessageFormat;

public abstract class AbstractMessageHandler {
    private Context context;
    private String data;

    private DeviceNetworkHelper deviceIdentity;

    public AbstractMessageHandler(Context context, DeviceNetworkHelper deviceIdentity) {
        this.context = context;
        this.deviceIdentity = deviceIdentity;
    }

    public void process() {
        if (data != null) {
            try {
                BasicNotificationModel gcmMessage = new Gson().fromJson(data, BasicNotificationModel.class);
                // verify device hash sent from server is equal to this device's device hash
                if (gcmMessage.getDeviceHash() == null || gcmMessage.getDeviceHash().isEmpty() ||
                        !(deviceIdentity.getSettingsHashedDeviceId() == null || !deviceIdentity.getSettingsHashedDeviceId().equals(gcmMessage.getDeviceHash()))) {
                    LogServices.info(MessageFormat.format("Got GCM message. Source server: [ {0} ], Send time: [ " + gcmMessage.getSendTime() + " ]",  gcmMessage.getSourceServer() ));
                } else {
                    LogServices.warning("Got GCM message with different device hash[ " + gcmMessage.getDeviceHash() + " ]: ignoring message.");
                    return;
                }
            } catch (Exception e) { }
        }
        handleMessage();
    }

    protected Context getContext() {
        return context;
    }

    public String getData() {
        if (null == data)
            LogServices.error("MessageHandler#getData data is null");

        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public DeviceNetworkHelper getDeviceIdentity() {
        return deviceIdentity;
    }

    /**
     * do message processing here, called by {@link #process()}.
     * The message data is set through {@link #setData(String)}.
     */
    public abstract void handleMessage();
}
