/*
 * Sends device statistics events to the server as a POST to a URL built from the current VPN
 * settings. Each public method fixes severity HI and a category, then funnels into the protected
 * sendStatistics, which encodes the parts and makes the call. A Throwable status is first turned
 * into a short message by DeviceNetworkHelper.
 */
package com.obvoza.common.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettings;
import com.obvoza.settings.VPNSettingsProvider;

import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

@Singleton
public class DeviceStatisticsUtils {
	public static final String CATEGORY_GOOD = "Good";
	public static final String CATEGORY_APK = "APK";

	public static final String SEVERITY_INFO = "INFO";
	public static final String SEVERITY_WARNING = "WN";
	public static final String SEVERITY_NONE = "NN";
	public static final String SEVERITY_HIGH = "HI";

	@Inject
	VPNSettingsProvider mVPNSettingsProvider;

    @Inject
    DeviceNetworkHelper mUtils;

    @Inject
    SimpleAjaxUtils mSimpleAjaxUtils;
    
	@Inject
	AppPrefs mPersistenceManager;
	
    /**
     * Used when the fields are filled by injection.
     */
    public DeviceStatisticsUtils() {
        super();
    }

    /**
     * Takes the settings, network and request helpers directly instead of through field injection.
     */
    public DeviceStatisticsUtils(VPNSettingsProvider vpnSettingsProvider,DeviceNetworkHelper utils,SimpleAjaxUtils ajaxUtils) {
        super();

        this.mVPNSettingsProvider = vpnSettingsProvider;
        this.mUtils = utils;
        this.mSimpleAjaxUtils = ajaxUtils;
    }

	public void sendGoodDynamicsEvent(String action) {
		// Passing "" as a String picks the String overload, and sendStatistics later sends that
		// empty status as null.
		sendStatistics(SEVERITY_HIGH, CATEGORY_GOOD, action, null, "");
	}

	public void sendGoodDynamicsEvent(String action, Throwable extraData) {
		sendStatistics(SEVERITY_HIGH, CATEGORY_GOOD, action, null, extraData);
	}

	public void sendGoodDynamicsEvent(String action, String extraData, String reason) {
		sendStatistics(SEVERITY_HIGH, CATEGORY_GOOD, action, extraData, reason);
	}

	public void sendUploadAPKEvent(String action, String extraData, Throwable extraStatus) {
		sendStatistics(SEVERITY_HIGH, CATEGORY_APK, action, extraData, extraStatus);
	}

	private void sendStatistics(String severity, String category, String action,
								String extraData, Throwable statusData) {
		// Converts the Throwable to text so both paths share one request builder.
		String status = mUtils.getShortErrorMessage(statusData);
		sendStatistics(severity, category, action, extraData, status);
	}

	protected void sendStatistics(String severity, String category, String action,
								String extraDataRaw, String statusRaw) {
		try {
			VPNSettings settings = mVPNSettingsProvider.getSettings();
			String deviceId = mUtils.getSettingsHashedDeviceId();

			// Without a hashed device id the event is dropped with a warning and nothing is sent.
			if (StringUtils.isEmpty(deviceId)) {                
				LogServices.warning("hashedDeviceId is missing");
				return;			
			}

			// Encoded as UTF-8 URL form, so "app start" becomes "app+start"; extraDataRaw is
			// passed to the URL builder as is.
			String action1 = URLEncoder.encode(action, "utf-8");

			// An empty or null status is sent as null rather than as an empty string.
			String status = StringUtils.isNotEmpty(statusRaw)
									  ? URLEncoder.encode(statusRaw, "utf-8")
									  : null;
			String url = settings.getDeviceStatisticsUrl(deviceId, mPersistenceManager.getDeviceId(), mPersistenceManager.getDeviceManagement(), severity, category, action1, extraDataRaw, 
														 status);

            // Sent with no headers and no body; any exception, including one from encoding, lands
            // in the catch below and is only logged.
            mSimpleAjaxUtils.callServerWithoutHeaders(url, HttpMethod.Post, null, RetryMsgType.GENERAL);
		}
		catch(Exception e)
		{
			LogServices.error("Error in sending device statistics",e);
		}
	}

}
