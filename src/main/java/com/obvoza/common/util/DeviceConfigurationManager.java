/*
 * Triggers device configuration by queueing a retry message of type DEVICE_CONFIGURATION and
 * asking the retry manager to process the queue right away.
 */
package com.obvoza.common.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class DeviceConfigurationManager {

    @Inject
    RetryMsgDao mRetryMsgDao;

    @Inject
    RetrySendMsgManager mRetrySendMsgManager;

    public void runDeviceConfiguration(String tag) {
        try {
            // Only the type and the three-day UTC expiry are set; URL, method, body and headers
            // are empty strings.
            RetryMsg msg = new RetryMsg("", RetryMsgType.DEVICE_CONFIGURATION.name(), "", "", "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis());
            mRetryMsgDao.save(msg);

            LogServices.info("startRetrySendMsg");

            // The caller's tag is handed to retryNow; errors from saving or retrying are logged,
            // not rethrown.
            mRetrySendMsgManager.retryNow(tag);
        } catch (Exception e) {
            LogServices.error("Could not run device configuration", e);
        }
    }

}
