package com.obvoza.device_detection.certificate_pinning;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.device_info.DeviceInfoScheduler;

@Singleton
public class PropertiesUpdaterListener implements PropertiesUpdateObserver {

    /**
     * Field injection: Guice sets this after construction, so it is still null while the
     * constructor runs.
     */
    @Inject
    private DeviceInfoScheduler _deviceInfoManager;

}
