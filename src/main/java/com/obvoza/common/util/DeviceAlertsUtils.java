/*
 * Reports a blocked application to the server by queueing a POST message in the retry store and
 * asking the retry manager to send it at once. The alert body is a DeviceAlertEvent whose details
 * field holds the app id and name as a JSON string. The target URL comes from the current VPN
 * settings, keyed by the hashed device id. All dependencies are field-injected, so instances must
 * come from the injector.
 */
package com.obvoza.common.util;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.logging.LogServices;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.gson.GsonUtils;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.reporting.DeviceAlertEvent;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettings;
import com.obvoza.settings.VPNSettingsProvider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DeviceAlertsUtils {
    @Inject
    VPNSettingsProvider mVPNSettingsProvider;

    @Inject
    DeviceNetworkHelper mUtils;

    @Inject
    RetryMsgDao mRetryMsgDao;

    @Inject
    GsonUtils mGsonUtils;

    @Inject
    RetrySendMsgManager mRetrySendMsgManager;

    public static final String ALERT_APPLICATION_BLOCKED = "APPLICATION_BLOCKED";

    public static final String TAG = "DeviceAlertsUtils";

    public void reportApplicationBlocked(String appId, String name) {

        try {
            JsonObject details = new JsonObject();

            details.addProperty("appID", appId);
            details.addProperty("name", name);

            // details is passed as its serialized string, so the alert JSON nests it as a string
            // value, not as an object.
            DeviceAlertEvent alert = new DeviceAlertEvent(ALERT_APPLICATION_BLOCKED, details.toString());

            final String messageJson = mGsonUtils.toJson(alert);

            VPNSettings settings = mVPNSettingsProvider.getSettings();

            String   deviceId  = mUtils.getSettingsHashedDeviceId();
            String   url       = settings.getReportAlertUrl(deviceId);
            // Expires three days after now, in UTC milliseconds; the header is a single
            // 'name:value' string.
            RetryMsg retryMsg  = new RetryMsg(url,
                                              RetryMsgType.GENERAL.name(),
                                              HttpMethod.Post.name(),
                                              messageJson,
                                              "Content-Type:application/json",
                                              1,
                                              new DateTime(DateTimeZone.UTC).plusDays(3).getMillis());
            mRetryMsgDao.save(retryMsg);

            // The message is saved before retryNow so the manager can find it in the store; TAG
            // identifies this caller.
            mRetrySendMsgManager.retryNow(TAG);
        } catch (Exception e) {
            // Any failure, including one from the settings lookup or serialization, is only logged
            // and never reaches the caller.
            LogServices.warning("Can't send an alert event", e);
        }
    }
}
