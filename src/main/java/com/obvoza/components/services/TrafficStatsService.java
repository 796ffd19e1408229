/*
 * Intent service that, for each intent it receives, tells the injected network helper to read
 * traffic statistics and ignores the intent's contents.
 */
package com.obvoza.components.services;

import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;

import roboguice.service.RoboIntentService;

public class TrafficStatsService extends RoboIntentService {

    @Inject
    DeviceNetworkHelper _utils;

    public TrafficStatsService() {
        super("TrafficStatsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        _utils.readTrafficStats();
    }
}
