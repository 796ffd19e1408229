package com.obvoza.messaging.handlers;

import android.content.Context;

import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.util.DeviceConfigurationManager;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.messaging.AbstractMessageHandler;
import com.obvoza.retry_msg.RetrySendMsgManager;

public class ConfigurationChangeMessageHandler extends AbstractMessageHandler {
    private RetryMsgDao retryMsgDao;
    private RetrySendMsgManager retrySendMsgManager;
    private DeviceConfigurationManager deviceConfigurationManager;

    private static final String TAG = ConfigurationChangeMessageHandler.class.getSimpleName();

    public ConfigurationChangeMessageHandler(Context context, DeviceNetworkHelper deviceIdentity,
                                             RetryMsgDao retryMsgDao,
                                             RetrySendMsgManager retrySendMsgManager,
                                             DeviceConfigurationManager deviceConfigurationManager) {
        super(context, deviceIdentity);
        this.retryMsgDao = retryMsgDao;
        this.retrySendMsgManager = retrySendMsgManager;
        this.deviceConfigurationManager = deviceConfigurationManager;
    }

    @Override
    public void handleMessage() {
        deviceConfigurationManager.runDeviceConfiguration(TAG);
    }
}
