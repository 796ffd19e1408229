package com.obvoza.messaging.model;

import com.dalsato.mobile_shared.model.BasicNotificationModel;

/**
 * Push payload asking the device to upload its properties; type is passed to
 * DeviceInfoScheduler.forceDeviceProperties.
 */
public class PropertiesUploadNotification extends BasicNotificationModel {

    private int type;

    public int getType() {
        return type;
    }
}
