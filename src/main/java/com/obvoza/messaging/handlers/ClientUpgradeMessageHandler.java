package com.obvoza.messaging.handlers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.components.notifications.UpgradeVerionNotificationHelper;
import com.obvoza.messaging.AbstractMessageHandler;
import com.obvoza.server.LocalServer;
import com.obvoza.version.api.AppVersionClientApiMethod;
import com.dalsato.mobile_shared.model.ClientVersionInfo;
import com.dalsato.mobile_shared.version.api.ApplicationVersionApi;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ClientUpgradeMessageHandler extends AbstractMessageHandler {
    @Inject
    UpgradeVerionNotificationHelper _notificationHelper;

    @Inject
    LocalServer _localServerService;

    @Inject
    AppPrefs _persistanceManager;

    @Inject
    AppVersionClientApiMethod _versionClientApiMethod;

    @Inject
    CommonUtils _commonUtils;

    public ClientUpgradeMessageHandler(Context context,
                                       DeviceNetworkHelper deviceIdentity,
                                       UpgradeVerionNotificationHelper notificationHelper,
                                       LocalServer localServerService,
                                       AppPrefs persistanceManager,
                                       AppVersionClientApiMethod versionClientApiMethod,
                                       CommonUtils commonUtils) {
        super(context, deviceIdentity);
        _notificationHelper = notificationHelper;
        _localServerService = localServerService;
        _persistanceManager = persistanceManager;
        _versionClientApiMethod = versionClientApiMethod;
        _commonUtils = commonUtils;
    }

    @Override
    public void handleMessage() {
        ClientVersionInfo newVersion = new Gson().fromJson(getData(), ClientVersionInfo.class);
        String currentVersion = _commonUtils.getApplicationVersion();
        ArtifactVersion currentAlvVersion = new DefaultArtifactVersion(stripBuildSuffix(currentVersion));
        ArtifactVersion newAlvVersion = new DefaultArtifactVersion(stripBuildSuffix(newVersion.getVersion()));
        if (currentAlvVersion.compareTo(newAlvVersion) < 0) {
            try {
                ApplicationVersionApi.Input input = new ApplicationVersionApi.Input(currentVersion, getDeviceIdentity().getSettingsHashedDeviceId());
                if (_versionClientApiMethod.invoke(input, _persistanceManager.getServerVersion()).isMustUpgrade()) {
                    LogServices.info("Got from server client must upgrade its version- version too old");
                    _localServerService.deactivate();
                }
            } catch(Exception e) {
                LogServices.warning("Could not get client version info from server: " + e.getMessage());
            }
            _notificationHelper.show();
        }
    }

    private String stripBuildSuffix(String version) {
    	int i = version.indexOf("-");
    	if (i >= 0) {
    		return version.substring(0, i);
    	}
    	
    	return version;
    }
}
