package com.obvoza.messaging.handlers;

import android.content.Context;

import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.rotating.LogCategory;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.messaging.AbstractMessageHandler;

public class UploadLogMessageHandler extends AbstractMessageHandler {
    RotatingLogsManager logsManager;
    public UploadLogMessageHandler(Context context, DeviceNetworkHelper deviceIdentity,
                                   RotatingLogsManager logsManager) {
        super(context, deviceIdentity);
        this.logsManager = logsManager;
    }

    @Override
    public void handleMessage() {
        logsManager.uploadLogs(LogCategory.General, false, false);
    }
}
