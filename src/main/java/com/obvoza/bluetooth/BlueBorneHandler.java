package com.obvoza.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.receivers.BluetoothReceiver;

/**
 * Enables or disables the Bluetooth broadcast receiver component and reports whether its feature
 * flag is on.
 */
@Singleton
public class BlueBorneHandler {
    @Inject
    Context mContext;

    @Inject
    DeviceNetworkHelper mUtils;

    @Inject
    FeatureFlagHandler mFeatureFlagHandler;

    public BlueBorneHandler(Context context, DeviceNetworkHelper utils,
                            FeatureFlagHandler featureFlagHandler) {
        mContext = context;
        mUtils = utils;
        mFeatureFlagHandler = featureFlagHandler;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        // Returns null on devices without Bluetooth, so callers must check before use.
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void setReceiverEnabled(boolean enabled) {
        ComponentName receiver = new ComponentName(mContext, BluetoothReceiver.class);
        LogServices.info(String.format("Bluetooth receiver enabled: %s", enabled));
        // Changes the component's enabled state through mUtils rather than registering a receiver
        // at runtime.
        mUtils.setComponentEnabled(receiver, enabled);
    }

    public boolean isBlueBorneFlagEnabled() {
        return mFeatureFlagHandler.isFlagEnabled("android.sys-17484.blueborne-vulnerability");
    }
}
