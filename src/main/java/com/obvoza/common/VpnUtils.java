/*
 * Turns the VpnStateReceiver component on or off through DeviceNetworkHelper.setComponentEnabled
 * and logs the change. registerReceivers and unregisterReceivers differ only in the flag they
 * pass.
 */
package com.obvoza.common;

import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.receivers.VpnStateReceiver;

@Singleton
public class VpnUtils {

    private final Context context;
    private DeviceNetworkHelper connectivityHelper;


    private NotificationHelper delayedTaskScheduler;

    @Inject
    VpnUtils(Context context, DeviceNetworkHelper connectivityHelper, NotificationHelper delayedTaskScheduler) {
        this.context = context;
        this.connectivityHelper = connectivityHelper;
        this.delayedTaskScheduler = delayedTaskScheduler;
    }

    public void unregisterReceivers() {
        ComponentName receiver = new ComponentName(context, VpnStateReceiver.class);
        connectivityHelper.setComponentEnabled(receiver, false);
        LogServices.info("Unregistered connectivity receivers");
    }

    public void registerReceivers() {
        ComponentName receiver = new ComponentName(context, VpnStateReceiver.class);
        connectivityHelper.setComponentEnabled(receiver, true);
        LogServices.info("Registered connectivity receivers");
    }

    /**
     * This method itself only passes 4000 to cancelNotification on the injected
     * NotificationHelper.
     */
    public void restartVpnDelayed() {
        delayedTaskScheduler.cancelNotification(4000);
    }
}
