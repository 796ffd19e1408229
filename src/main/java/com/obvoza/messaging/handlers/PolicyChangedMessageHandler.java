package com.obvoza.messaging.handlers;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.messaging.AbstractMessageHandler;
import com.obvoza.policy.AttributesManager;
import com.obvoza.policy.PolicyManager;

public class PolicyChangedMessageHandler extends AbstractMessageHandler {
    PolicyManager policyManager;
    DeviceInfoScheduler deviceInfoManager;
    AttributesManager attributesManager;

    @Inject
    public PolicyChangedMessageHandler(Context context, DeviceNetworkHelper deviceIdentity,
                                       PolicyManager policyManager, DeviceInfoScheduler deviceInfoManager,
                                       AttributesManager attributesManager) {
        super(context, deviceIdentity);
        this.policyManager = policyManager;
        this.deviceInfoManager = deviceInfoManager;
        this.attributesManager = attributesManager;
    }

    @Override
    public void handleMessage() {
        LogServices.info("Handling policy changed...");
        policyManager.downloadPolicyWithPriority(0);
        startAppListProcessor();
        refreshDeviceState();
    }

    private void refreshDeviceState(){
        // "manual" reporting of device state after policy change
        deviceInfoManager.runDevicePropertiesReporting(0L);
        deviceInfoManager.runDetectedAttributesReporting(0L,false,false);
        attributesManager.startServerAttributes();
    }

    private void startAppListProcessor() {
        LogServices.info("starting AppListProcessor now");
        Context context = getContext();
        Intent intent = AppListProcessor.createIntent(context, false, false, false,
                "PolicyChangedMessageHandler");
        context.startService(intent);
    }
}
