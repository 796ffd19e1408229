package com.obvoza.device_detection.rogue_attack;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.util.NetworkUtils;
import com.obvoza.device_info.DeviceInfoScheduler;

@Singleton
public class RogueAttackDetector {
    Context context;
    DeviceNetworkHelper deviceNetworkHelper;
    WifiManager wifiManager;
    DeviceInfoScheduler deviceInfoManager;
    ConnectivityManager connectivityManager;
    NetworkUtils networkUtils;

    @Inject
    public RogueAttackDetector(WifiManager wifiManager, DeviceNetworkHelper deviceNetworkHelper,
                               Context context, DeviceInfoScheduler deviceInfoManager, ConnectivityManager connectivityManager, NetworkUtils networkUtils) {
        this.wifiManager = wifiManager;
        this.deviceNetworkHelper = deviceNetworkHelper;
        this.context = context;
        this.deviceInfoManager = deviceInfoManager;
        this.connectivityManager = connectivityManager;
        this.networkUtils = networkUtils;
    }


}
