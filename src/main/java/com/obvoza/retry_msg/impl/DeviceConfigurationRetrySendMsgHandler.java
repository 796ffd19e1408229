/*
 * Fetches the device configuration from the server on a retry message and applies it. The hashed
 * device ID and stored server version go into the API call. The returned configuration is stored
 * through AppPrefs and the has-configuration flag is set. Feature flags, device-info reporting,
 * log rotation, network collection, MMS, media-server and SMS registrations and the customer logo
 * are then refreshed in that fixed order. A ServerNoResponseException is rethrown, and any other
 * failure makes handleMsg return false.
 */
package com.obvoza.retry_msg.impl;

import android.app.AlarmManager;
import android.content.Context;

import com.google.inject.Inject;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.device_detection.MmsManager;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.device_info.NetworkCollectionScheduler;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.media_checker.MediaServerObserverManager;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.sms.SMSObserverManager;
import com.obvoza.version.api.DeviceConfigurationApiMethod;
import com.dalsato.mobile_shared.model.AndroidDeviceConfiguration;
import com.dalsato.mobile_shared.version.api.DeviceConfigurationApi;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

/**
 * Used to interact with the retry mechanism. Its responsible for interacting with the server
 */
public class DeviceConfigurationRetrySendMsgHandler implements RetryMsgHandler
{
	public static final String TAG = "DeviceConfigurationRetrySendMsgHandler";

	VPNSettingsProvider mVPNSettingsProvider;
	DeviceNetworkHelper mUtils;

    DeviceConfigurationApiMethod mDeviceConfigurationClientApiMethod;
    DeviceInfoScheduler mDeviceInfoManager;
    NetworkCollectionScheduler mNetworkCollectorManager;
	AppPrefs mPersistanceManager;
	/**
	 * Passed to downloadCustomerLogo in the last refresh step.
	 */
	Context mContext;
    MmsManager mMmsManager;
	  MediaServerObserverManager mMediaServerObserverManager;
    VpnUtils mVpnUtils;
    RotatingLogsManager mRotatingLogsManager;
    AlarmManager mAlarmManager;
  	private final SMSObserverManager mSmsObserverManager;
    FeatureFlagHandler mFeatureFlagHandler;
    SimpleAjaxUtils mSimpleAjaxUtils;

	/**
	 * Initialization and dependency injection of the class
	 */
	@Inject
	public DeviceConfigurationRetrySendMsgHandler(Context context,
			VPNSettingsProvider vpnSettingsProvider,
			DeviceNetworkHelper utils,
			DeviceConfigurationApiMethod deviceConfigurationClientApiMethod,
			DeviceInfoScheduler deviceInfoManager,
			NetworkCollectionScheduler networkCollectorManager,
			AppPrefs persistanceManager,
			VpnUtils vpnUtils,
			MmsManager mmsManager,
			MediaServerObserverManager mediaServerObserverManager,
			RotatingLogsManager rotatingLogsManager,
            AlarmManager alarmManager, SMSObserverManager smsObserverManager,
            FeatureFlagHandler featureFlagHandler, SimpleAjaxUtils ajaxUtils)
	{
		super();

		//initilize all the injected members
		mVPNSettingsProvider = vpnSettingsProvider;
		mUtils = utils;
        mDeviceConfigurationClientApiMethod = deviceConfigurationClientApiMethod;
        mDeviceInfoManager = deviceInfoManager;
        mNetworkCollectorManager = networkCollectorManager;
		mPersistanceManager = persistanceManager;
		mContext = context;
        mMmsManager = mmsManager;
		  mMediaServerObserverManager = mediaServerObserverManager;
		mVpnUtils = vpnUtils;
			mRotatingLogsManager = rotatingLogsManager;
			mAlarmManager = alarmManager;
      mSmsObserverManager = smsObserverManager;
        mFeatureFlagHandler = featureFlagHandler;
        mSimpleAjaxUtils = ajaxUtils;
  }

	@Override
	public boolean handleMsg(RetryMsg msg) throws ServerNoResponseException {
		// Ends true only if every step of updateDeviceConfiguration completed.
		boolean result = true;

		LogServices.info("Start handling device configuration message from retry mechanism");

		try {
		    // Steps run one after another, so the first exception stops all later ones while
		    // earlier ones keep their effect.
		    updateDeviceConfiguration();
		}
		catch (ServerNoResponseException snre) {
			LogServices.warning("Server is down. stop sending some messages to server (device configuration).");
			// Rethrown so the retry mechanism can react to the outage instead of treating it as a
			// failed message.
			throw snre;
		}
		catch (Exception ex) {
			LogServices.error("Got the following error when retry sending device configuration message to server", ex);
			result = false;
		}

		return result;
	}

	private void updateDeviceConfiguration() throws FileNotFoundException, UnsupportedEncodingException {

        // The request carries only the hashed device ID from settings.
        DeviceConfigurationApi.Input input = new DeviceConfigurationApi.Input(mUtils.getSettingsHashedDeviceId());

		// invoke the method, and get the result
		String serverVersion = mPersistanceManager.getServerVersion();

        // The cast expects an AndroidDeviceConfiguration. Any other type throws
        // ClassCastException, which handleMsg turns into false before anything is stored.
        AndroidDeviceConfiguration configuration = (AndroidDeviceConfiguration) mDeviceConfigurationClientApiMethod.invoke(input, serverVersion).getDeviceConfiguration();

        // The configuration is stored and the flag set before any component is refreshed, so every
        // refresh below runs after the new settings are saved.
        mPersistanceManager.applyConfiguration(configuration, true);
        mPersistanceManager.setHasDeviceConfiguration(true);

        mFeatureFlagHandler.updateUser();

        mDeviceInfoManager.startReporting();

        mRotatingLogsManager.onConfigurationUpdated();

        mNetworkCollectorManager.startNetworkCollection();

        // The MMS receiver is unregistered on each configuration update, not re-registered.
        mMmsManager.unregisterReceiver();

        mMediaServerObserverManager.updateCrashServiceRegistration();

        mSmsObserverManager.refreshRegistration();

        // A failure in this last step still returns false, even though the configuration is
        // already applied.
        mUtils.downloadCustomerLogo(mContext, mSimpleAjaxUtils);
	}

}
