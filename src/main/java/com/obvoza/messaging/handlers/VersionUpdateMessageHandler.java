package com.obvoza.messaging.handlers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.messaging.AbstractMessageHandler;
import com.dalsato.mobile_shared.model.ServerVersionInfo;

public class VersionUpdateMessageHandler extends AbstractMessageHandler {
    @Inject
    AppPrefs _persistanceManager;

    public VersionUpdateMessageHandler(Context context, DeviceNetworkHelper deviceIdentity,
                                       AppPrefs persistanceManager) {
        super(context, deviceIdentity);
        _persistanceManager = persistanceManager;
    }

    @Override
    public void handleMessage() {
        ServerVersionInfo serverVersion = new Gson().fromJson(getData(), ServerVersionInfo.class);
        _persistanceManager.setServerVersion(serverVersion.getVersion());
    }
}
