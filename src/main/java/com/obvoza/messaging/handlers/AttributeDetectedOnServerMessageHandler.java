package com.obvoza.messaging.handlers;

import android.content.Context;

import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.components.services.AttributesFromServerService;
import com.obvoza.messaging.AbstractMessageHandler;

public class AttributeDetectedOnServerMessageHandler extends AbstractMessageHandler {
    public AttributeDetectedOnServerMessageHandler(Context context, DeviceNetworkHelper deviceIdentity) {
        super(context, deviceIdentity);
    }

    @Override
    public void handleMessage() {
        Context context = getContext();
        context.startService(AttributesFromServerService.newIntent(
                context, "AttributeDetectedOnServerMessageHandler"));
    }
}
