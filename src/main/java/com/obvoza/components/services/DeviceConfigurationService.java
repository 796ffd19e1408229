/*
 * Fetches this device's configuration from the server and then switches on the monitoring
 * components. The run mode extra selects the path. Mode 1 downloads and saves the VPN settings,
 * notifies the local server, and goes on to activation only when the permission status is 0. Mode
 * 2 skips the download and only activates. Any exception schedules a rerun of the same mode
 * through an alarm, with an exponentially growing delay capped at half an hour. The retry count is
 * carried in the intent from run to run.
 */
package com.obvoza.components.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.bluetooth.BlueBorneHandler;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.PermissionsUtils;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.components.activities.malware.installer.AnalyzingMalwareWaitActivity;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.components.services.registration.RegistrationService;
import com.obvoza.device_detection.MmsManager;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.device_info.NetworkCollectionScheduler;
import com.obvoza.device_info.NoopScheduler;
import com.obvoza.device_info.UploadSamplesScheduler;
import com.obvoza.exceptions.DeviceConfigurationException;
import com.obvoza.keep_alive.KeepAliveManager;
import com.obvoza.media_checker.MediaServerObserverManager;
import com.obvoza.policy.DescriptionsManager;
import com.obvoza.policy.ODDManager;
import com.obvoza.policy.PolicyManager;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.server.AppActivationCheckerManager;
import com.obvoza.server.LocalServer;
import com.obvoza.settings.VPNSettings;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.sms.SMSObserverManager;
import com.obvoza.status_update.ConnectivityUpdateManager;
import com.obvoza.version.api.DeviceConfigurationApiMethod;
import com.dalsato.mobile_shared.model.AndroidDeviceConfiguration;
import com.dalsato.mobile_shared.version.api.DeviceConfigurationApi;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Entry point to initiate and set the configuration
 * The runMode argument tells if we must request the configuration from server (1) or we have it and just need to start the monitoring.
 */
public class DeviceConfigurationService extends WakefulRoboIntentService {

	protected static final String EXTRA_RUN_MODE = "run_mode";
	protected static final String EXTRA_RETRY_COUNT = "retry_count";
	/**
	 * 30 minutes, the cap applied in getRetryDelay.
	 */
	private static final long MAX_WAITING_INTERVAL = AlarmManager.INTERVAL_HOUR / 2;

	@Inject
	DeviceConfigurationApiMethod mDeviceConfigurationClientApiMethod;
	@Inject
	DeviceNetworkHelper mUtils;
	@Inject
	AppPrefs mPersistanceManager;
	@Inject
	DeviceInfoScheduler mDeviceInfoManager;
	@Inject
	NoopScheduler mTrafficStatsManager;
	@Inject
	RetrySendMsgManager mRetrySendMsgManager;
	@Inject
	RotatingLogsManager mRotatingLogsManager;
	@Inject
	Context mContext;
	@Inject
	SimpleAjaxUtils mSimpleAjaxUtils;
	@Inject
	PermissionsUtils mPermissionsUtils;
	@Inject
	ConnectivityUpdateManager mConnectivityUpdateManager;
	@Inject
	AlarmManager mAlarmManager;
	@Inject
	CommonUtils mCommonUtils;
	@Inject
	SMSObserverManager mSMSObserverManager;
	@Inject
	MediaServerObserverManager mMediaServerObserverManager;
	@Inject
	VPNSettingsProvider mVPNSettingsProvider;
	@Inject
	KeepAliveManager mKeepAliveManager;
	@Inject
	AppActivationCheckerManager mAppActivationCheckerManager;
	@Inject
	NetworkCollectionScheduler mNetworkCollectorManager;
	@Inject
	PolicyManager mPolicyManager;
	@Inject
	ODDManager mODDManager;
	@Inject
	DescriptionsManager mDescriptionsManager;
	@Inject
	UploadSamplesScheduler mUploadSamplesManager;
	@Inject
	EventMsgManager mEventMsgManager;
	@Inject
	MmsManager mMmsManager;
	@Inject
	BlueBorneHandler mBlueBorneHandler;

	@Inject
	FeatureFlagHandler mFeatureFlagHandler;

	@Inject
	VpnUtils mVpnUtils;

	@Inject
	LocalServer mLocalServerService;

	@Inject
	AppListManager mAppList;

    /**
     * Carries no retry count, so a run started this way begins counting from zero.
     */
    public static Intent newIntent(Context context, int runMode) {
	    Intent intent = new Intent(context, DeviceConfigurationService.class);
	    intent.putExtra(EXTRA_RUN_MODE, runMode);
	    return intent;
    }

	/** Used internally for rerunning the service via alarm after failure */
	protected static PendingIntent newRetryPendingIntent(Context context, int runMode, int retryCount) {
		Intent intent = new Intent(context, DeviceConfigurationService.class);
		intent.putExtra(EXTRA_RUN_MODE, runMode);
		intent.putExtra(EXTRA_RETRY_COUNT, retryCount);
		// The fixed request code 8090 with FLAG_UPDATE_CURRENT means only one retry pending intent
		// exists. A new rerun replaces the extras of a pending one instead of adding a second.
		return PendingIntent.getService(context, 8090, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public DeviceConfigurationService() {
		this("DeviceConfigurationService");
	}

	protected DeviceConfigurationService(String name) {
		super(name);
	}

    /**
     * Set per intent in onHandleWakefulIntent and read later by getRetryDelay and scheduleRerun.
     * Both are called from the same handler invocation, so the values belong to the intent being
     * handled.
     */
    protected int retryCount;
    private int runMode;

    @Override
    protected void onHandleWakefulIntent(Intent intent) {
        if(intent == null){
            return;
        }
        // A missing extra falls back to mode 1, the full download path.
        runMode = intent.getIntExtra(EXTRA_RUN_MODE, 1);
	    retryCount = intent.getIntExtra(EXTRA_RETRY_COUNT, 0);
	    // Incremented before any work, so the first run counts as 1. The rerun intent stores this
	    // incremented value, so the next run sees 2.
	    retryCount++;
	    LogServices.info(String.format(Locale.US, "Running DeviceConfigurationService, mode: %s, try: %s", runMode, retryCount));
	    try {
		    if (runMode == 1) {
			    configureDevice();
		    } else if (runMode == 2) {
			    activateComponents();
		    } else {
			    LogServices.error("Unknown run mode");
		    }
	    } catch (DeviceConfigurationException ce){
		    // Both failure kinds take the same backoff path and keep the current run mode for the
		    // rerun.
		    scheduleRerun(getRetryDelay());
		    LogServices.warning("Device configuration is not available yet, rerunning...");
	    } catch (Exception e){
		    scheduleRerun(getRetryDelay());
		    LogServices.warning("Device configuration error", e);
	    }
    }

	private void configureDevice() throws FileNotFoundException, UnsupportedEncodingException{
		// The request is keyed by the hashed device ID and sent with the stored server version.
		// The cast assumes the server returns the Android configuration type.
		DeviceConfigurationApi.Input input = new DeviceConfigurationApi.Input(mUtils.getSettingsHashedDeviceId());
		AndroidDeviceConfiguration deviceConfiguration = (AndroidDeviceConfiguration) mDeviceConfigurationClientApiMethod
				.invoke(input, mPersistanceManager.getServerVersion()).getDeviceConfiguration();
		VPNSettings vpnSettings = new VPNSettings(deviceConfiguration, mPersistanceManager);

		// Set external settings
		mVPNSettingsProvider.loadExternalSettings(vpnSettings);
		// The settings are saved before the local server is told about the new configuration.
		mVPNSettingsProvider.save();

		LogServices.info("device configuration are loaded.");

		mLocalServerService.onConfigurationReceived();

		// With any other permission status, activation is skipped here and needs a later mode 2
		// run.
		if (mPermissionsUtils.getPermissionStatus() == 0) {
			activateComponents();
		}
	}

	private void activateComponents() {
		LogServices.verbose("activating components");

		// The flag is set first, so it is already recorded even if a later step throws and
		// triggers a rerun.
		mPersistanceManager.setHasDeviceConfiguration(true);

		mContext.startService(RegistrationService.createIntent(mContext.getApplicationContext()));

		mAppActivationCheckerManager.scheduleActivationReminder();

		//update user features
		mFeatureFlagHandler.updateUser();

		// run components
		startPeriodicTasks();

		// register receivers
		mVpnUtils.registerReceivers();
		mAppList.registerReceivers();
		mBlueBorneHandler.setReceiverEnabled(true);

		mMmsManager.unregisterReceiver();
		mMediaServerObserverManager.updateCrashServiceRegistration();
		mSMSObserverManager.refreshRegistration();
		mRotatingLogsManager.start();
		//update policy
		mPolicyManager.downloadPolicy();

		//update descriptions
		mDescriptionsManager.downloadDescriptions();

		//update odd
		mODDManager.downloadOdd();

		mPolicyManager.scheduleDailyPolicyDownload();

		mDescriptionsManager.scheduleDailyDescriptions();

		mODDManager.scheduleDailyOddDownload();

		LogServices.info("Adding our app as package installer. SDK num: " + Build.VERSION.SDK_INT);
		// Enables the malware analysis wait activity component so it becomes available as a
		// package installer.
		ComponentName component = new ComponentName(mContext.getApplicationContext(), AnalyzingMalwareWaitActivity.class);
		mUtils.setComponentEnabled(component, true);

		mUtils.downloadCustomerLogo(mContext, mSimpleAjaxUtils);

		mLocalServerService.onAppActivated();
	}

	/**
	 * Schedules the recurring work: the APK list processing, scans, keep alive, version upload,
	 * device and network reporting, message retries and sample uploads.
	 */
	private void startPeriodicTasks(){
		String callerString = "DeviceConfigurationService";

		// start list processing
		PendingIntent pendingIntent = AppListProcessor.createRegistrationPendingIntent(mContext.getApplicationContext(),
				true, callerString);
		LogServices.info("Starting alarm manager for apk list"); //just for logging, to show when this is called
		// The first APK list processing fires about 5 seconds from now. Plain RTC does not wake
		// the device, so it fires at the next wake if the device is asleep.
		long delayStart = System.currentTimeMillis() + 5000;
		mAlarmManager.set(AlarmManager.RTC, delayStart, pendingIntent);

		mAppList.scheduleApkScan(false);

		mAppList.scheduleAppChangeClear();

        //register keep alive task.
		mKeepAliveManager.start(false);

		// app version update
		mPersistanceManager.setDeviceVersion(mCommonUtils.getApplicationVersion());
		mConnectivityUpdateManager.scheduleAppVersionUpload();

		// start scheduling device and network info upload
		mDeviceInfoManager.startReporting();

		//start network monitoring
		mNetworkCollectorManager.startNetworkCollection();

		mRetrySendMsgManager.startPeriodicAlarm(false);
		mEventMsgManager.startPeriodicAlarm(false);

		mTrafficStatsManager.start();

		//collect and upload samples periodically
		mUploadSamplesManager.scheduleUploadSamples();
	}

	/**
	 * Example: retryCount 1 gives 60000*2 = 120000 ms, 2 gives 4 min, 3 gives 8 min and 4 gives 16
	 * min. At 5, 32 min exceeds the cap and becomes 1800000 ms. Math.pow works in double, so large
	 * counts saturate rather than wrap and still hit the cap. The 60000 branch applies only when
	 * retryCount is 0 or less, which onHandleWakefulIntent never produces.
	 */
	protected long getRetryDelay(){
		long delay;

		if (retryCount > 0) {
			delay = (long)(60000 * Math.pow(2, retryCount));
			if (delay > MAX_WAITING_INTERVAL) {
				delay = MAX_WAITING_INTERVAL;
			}
		} else {
			delay = (long)60000;
		}

		return delay;
	}

	/**
	 * Schedule a rerun of the service
	 * @param delay delay in milliseconds
	 */
	private void scheduleRerun(long delay) {
		LogServices.info(String.format("rerunning configuration in %s sec", delay / 1000));
		// RTC_WAKEUP wakes the device so the retry runs even when it is asleep.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
				newRetryPendingIntent(mContext, runMode, retryCount));
	}

}
