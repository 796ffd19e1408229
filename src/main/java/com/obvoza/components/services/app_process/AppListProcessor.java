package com.obvoza.components.services.app_process;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.StringRes;
import com.obvoza.app_manager.AndroidAppsWrapper;
import com.obvoza.app_manager.AppBasicInfoListener;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.BulkDetector;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.NotificationHelper;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.components.activities.MainActivity;
import com.obvoza.components.notifications.MalwareNotificationHelper;
import com.obvoza.dao.EventMsgDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.model.EventMsg;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.retry_msg.type.ScanMode;
import com.obvoza.retry_msg.RetrySendMsgHandlerFactory;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.status_update.IndicatorType;
import com.obvoza.status_update.WorkingIndicatorManager;
import com.dalsato.mobile_shared.model.AppBasicInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Scans installed apps and queues FAST_ANALYSIS event messages plus THREAT_LIST and APP_LIST retry
 * messages. It shows a foreground notification only when the intent asks for it.
 */
public class AppListProcessor extends WakefulRoboIntentService implements
		AppBasicInfoListener {
	protected static final String TAG = AppListProcessor.class.getSimpleName();

	@Inject
	AppListManager _appList;

	@Inject
	RetryMsgDao _retryMsgDao;

	@Inject
	AppPrefs _persistanceManager;

	@Inject
	WorkingIndicatorManager _workingManager;

	@Inject
	NotificationHelper _notification;
	
	@Inject
	VpnUtils _vpnUtils;

	@Inject
	DeviceNetworkHelper _utils;

	@Inject
	AlarmManager _alarmManager;

	@Inject
	RetrySendMsgHandlerFactory _retryFactory;

	@Inject
	RetrySendMsgManager _retrySendMsgManager;
	
	@Inject
	EventMsgDao mEventMsgDao;
	
	@Inject
	EventMsgManager mEventMsgManager;

	@Inject
	MalwareNotificationHelper _notificationHelper;

	@Inject
	BulkDetector mBulkDetector;

	private NotificationCompat.Builder notificationBuilder;
	private boolean isForeground = false;

	public AppListProcessor() {
		super("AppListProcessor");
		// Redelivery makes the system restart the service with the last intent if the process dies
		// mid-scan.
		setIntentRedelivery(true);
	}

	protected AppListProcessor(String name) {
		super(name);
		setIntentRedelivery(true);
	}

	/**
	 * registrationFlow is stored under perform_fast_analysis and later becomes the wrapper's
	 * registration flag.
	 */
	public static Intent createIntent(Context context, boolean foreground,
			boolean registrationFlow, boolean bulk, String serviceCaller) {
		Intent intent = new Intent(context, AppListProcessor.class);
		intent.putExtra("is_foreground",
				foreground);
		intent.putExtra(
				"perform_fast_analysis",
				registrationFlow);
		intent.putExtra("is_bulk", bulk);
		intent.putExtra("service_caller", serviceCaller);
		return intent;
	}

	public static PendingIntent createBulkPendingIntent(Context context,
			String serviceCaller) {
		// Request codes 1000, 2000 and 3000 keep the three PendingIntents distinct. Sharing a code
		// would let FLAG_UPDATE_CURRENT overwrite another one's extras.
		PendingIntent pintent = PendingIntent.getService(context,
				3000,
				createIntent(context, true, true, true, serviceCaller),
				PendingIntent.FLAG_UPDATE_CURRENT);

		return pintent;
	}

	public static PendingIntent createFastAnalysisPendingIntent(
			Context context, String serviceCaller) {
		// Sends foreground true, registrationFlow false and bulk false.
		PendingIntent pintent = PendingIntent.getService(context,
				2000,
				createIntent(context, true, false, false, serviceCaller),
				PendingIntent.FLAG_UPDATE_CURRENT);

		return pintent;
	}

	public static PendingIntent createRegistrationPendingIntent(
			Context context, boolean registrationFlow, String serviceCaller) {
		LogServices.info("registrationFlow: " + registrationFlow);
		// Cancel matching ignores extras, so cancelling with code 1000 clears this alarm whatever
		// registrationFlow it was built with.
		PendingIntent pintent = PendingIntent.getService(context,
				1000,
				createIntent(context, true, registrationFlow, false,
						serviceCaller),
				PendingIntent.FLAG_UPDATE_CURRENT);

		return pintent;
	}

	@Override
	public void handleAppBasicInfo(AppBasicInfo info) {
		// Called once per app during scanning. Only the text changes, so the ongoing setup done in
		// doWakefulWork stays.
		final String msg = String.format("%s %s",
				getString(StringRes.processing_text), info.getName());
		updateNotification(msg, true);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogServices.info("onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		LogServices.info("onTrimMemory level: " + level);
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		isForeground = intent.getBooleanExtra(
				"is_foreground", false);

		// A fresh builder for each intent. updateNotification dereferences it, so it must be set
		// before the first call.
		notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

		// Full setup comes first (onlyText false), so later text-only updates keep the icon, title
		// and tap target.
		updateNotification(getString(StringRes.processing_your_apps), false);
		_workingManager.startIndicator(IndicatorType.General, "");
		_workingManager.startIndicator(IndicatorType.ProcessApps,
				getString(StringRes.processing_apps));

		processAppList(intent);
		_workingManager.stopIndicator(IndicatorType.Malware);
		_workingManager.stopIndicator(IndicatorType.ProcessApps);
		// Removes the notification; this has no effect when startForeground never ran.
		stopForeground(true);
	}

	private void processAppList(Intent intent) {

		final boolean isBulk = intent.getBooleanExtra(
				"is_bulk", false);
		final String callerName = intent
				.getStringExtra("service_caller");

		LogServices.info(String.format("Called by %s, Is bulk: %s", callerName,
				isBulk));

		if (isBulk) {
			// A bulk run replaces any pending bulk notification.
			mBulkDetector.cancelBulkNotification();
		}

		// While bulk mode is on, only bulk intents are processed and others are dropped, not
		// queued. doWakefulWork still stops the indicators and foreground state after this return.
		if (!isBulk && mBulkDetector.isBulkMode()) {
			LogServices.info("Will not process in bulk mode");
			stopSelf();
			return;
		}

		// Cancels any pending hourly retry. The catch below re-arms the same PendingIntent on
		// failure.
		PendingIntent backupIntent = createRegistrationPendingIntent(
				getApplicationContext(), false, TAG);
		LogServices.info("Canceled AppListProcessor service ");
		_alarmManager
				.cancel(backupIntent);

		try {

			// Checked once, so every offline branch below uses this value even if connectivity
			// changes mid-run.
			final boolean hasInternetConnection = _utils
					.checkInternetAccess(false);

			AndroidAppsWrapper appWrapper;
			String packageName = intent.getStringExtra("ReceiverPackage");
			String appId = intent.getStringExtra("app_id");

			LogServices.verbose(String.format("package: %s", packageName));

			// With app_id, a fast analysis is queued for that app and packageName is cleared, so
			// the full scan covers everything. An unknown id ends the run without any scan.
			if (StringUtils.isNotEmpty(appId)) {
				OnlyWifiAppInfo app = _appList.findApkById(appId);
				if (app != null) {
					appWrapper = new AndroidAppsWrapper(app);
					String appStr = new Gson().toJson((Object) appWrapper);
					EventMsg msg = new EventMsg(
							ScanMode.FAST_ANALYSIS.name(),
							appStr,
							1,
							new DateTime(
									DateTimeZone.UTC).plusHours(12)
									.getMillis(),
							100);

					mEventMsgDao.save(msg);
					LogServices.info("Saved FAST_ANALYSIS message for TF_CHANGE");

					// add to send messages queue
					mEventMsgManager.scheduleRetry(TAG, 0l,
							!hasInternetConnection);

					// pass on for full scan also
					packageName = null;
				} else {
					LogServices.info(String
							.format("Can't find for TF_CHANGE app: %s",
									appId));
					return;
				}
			}

			// With a package name, that package gets a fast analysis and is then also passed to
			// the full scan below.
			if (StringUtils.isNotEmpty(packageName)) {

				// fast analysis for app
				OnlyWifiAppInfo app = _appList.processPackage(this,
						packageName);
				if (app != null) {

					appWrapper = new AndroidAppsWrapper(app);
					// Offline, the handler gets a copy flagged offline right away, and the flag is
					// reset before the stored event is built.
					if (hasInternetConnection == false) {
						appWrapper.setOffline(true);
						String appStr = new Gson().toJson((Object) appWrapper);
						RetryMsg msg = new RetryMsg(
								"",
								RetryMsgType.THREAT_LIST.name(),
								"",
								appStr,
								"",
								1,
								new DateTime(DateTimeZone.UTC).getMillis(),
								true);
						RetryMsgHandler handler = _retryFactory
								.createRetryHandler(RetryMsgType.THREAT_LIST);
						LogServices
								.info("we are in offline mode, calling threatListHandler handleMsg method");
						handler.handleMsg(msg);
					}
					// Safe to reset because the offline JSON was already serialized above.
					appWrapper.setOffline(false);

					// add to db
					String appStr = new Gson().toJson((Object) appWrapper);

					EventMsg msg = new EventMsg(
							ScanMode.FAST_ANALYSIS.name(),
							appStr,
							1,
							new DateTime(
									DateTimeZone.UTC).plusHours(12)
									.getMillis(),
							100);

					mEventMsgDao.save(msg);
					LogServices.info("Saved FAST_ANALYSIS message for fast analysis new installed app");

					// add to send messages queue
					mEventMsgManager.scheduleRetry(TAG, 0l,
							!hasInternetConnection);
				}
			}

			appWrapper = _appList.scanInstalledApps(this, packageName);
			LogServices.verbose(String.format("AppList size: %s",
					appWrapper.getAppList().size()));

			final boolean performFastAnalysis = intent.getBooleanExtra(
					"perform_fast_analysis",
					false);
			LogServices.info("registrationFlow:  " + performFastAnalysis);
			appWrapper.setRegistrationFlow(performFastAnalysis);

			// Gets application list
			final List<OnlyWifiAppInfo> appList = appWrapper.getAppList();
			LogServices.verbose("App list size: " + appList.size());
			// Only when offline are temporary APK copies stored for later use.
			if (!hasInternetConnection) {
				_appList.storeTempApkFiles(appList);
			}
			// One JSON string feeds both the THREAT_LIST and the APP_LIST message, so both carry
			// the same list and registration flag.
			String appStr = new Gson().toJson((Object) appWrapper);

			// create message to be sent
			RetryMsg msg = new RetryMsg(
					"",
					RetryMsgType.THREAT_LIST.name(),
					"",
					appStr,
					"",
					1,
					new DateTime(DateTimeZone.UTC)
							.plusDays(3)
							.getMillis(),
					true);
			// add to db
			_retryMsgDao.save(msg);

			LogServices.info("Saved THREAT_LIST message");

			_persistanceManager
					.setAppListFullScanTime(System.currentTimeMillis());

			RetryMsg appListMsg = new RetryMsg(
					"",
					RetryMsgType.APP_LIST.name(),
					"",
					appStr,
					"",
					1,
					new DateTime(DateTimeZone.UTC)
							.plusDays(3)
							.getMillis(),
					true);
			// add to db
			_retryMsgDao.save(appListMsg);

			LogServices.info("startRetrySendMsg");
			// Both messages are saved before retryNow, so one send pass can pick up both.
			_retrySendMsgManager.retryNow(TAG);

			// Only an offline full scan reaches this; a package-specific run already handed over
			// its own offline message. setOffline comes after appStr was built, so msg still holds
			// the JSON without the offline flag.
			if (hasInternetConnection == false
					&& StringUtils.isEmpty(packageName)) {
				appWrapper.setOffline(true);

				RetryMsgHandler handler = _retryFactory
						.createRetryHandler(RetryMsgType.THREAT_LIST);
				LogServices
						.info("we are in offline mode, calling threatListHandler handleMsg method");
				handler.handleMsg(msg);
			}

		} catch (Exception e) {
			// Any failure re-arms the registration intent an hour later. RTC alarms
			// do not wake the device.
			LogServices.error("Failed to upload app list", e);
			_alarmManager
					.set(AlarmManager.RTC,
							System.currentTimeMillis()
									+ AlarmManager.INTERVAL_HOUR,
							backupIntent);
		}
	}

	private void updateNotification(final String msg, final boolean onlyText) {

		// Without the foreground flag no notification is shown and startForeground is never
		// called.
		if (isForeground) {
			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 2000, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			if (onlyText) {
				notificationBuilder.setContentText(msg);
			} else {
				notificationBuilder.setOngoing(true);
				notificationBuilder
						.setTicker(getString(StringRes.analyzing_your_device));
				notificationBuilder
						.setContentTitle(getString(StringRes.analyzing_your_device));
				notificationBuilder.setContentText(msg);
				notificationBuilder.setContentIntent(pendingIntent);
				notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
						getResources(), Drawables.notification_scanning));
				notificationBuilder.setSmallIcon(Drawables.notification_icon);
			}
			// 1346 is a fixed notification id, so each call replaces the same notification.
			startForeground(
					1346,
					notificationBuilder.build());
		}
	}
}
