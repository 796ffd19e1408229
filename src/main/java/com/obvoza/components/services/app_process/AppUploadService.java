package com.obvoza.components.services.app_process;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.BinaryGson;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.FileZipper;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.prefs.model.ServerDownInfo;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.common.util.DeviceStatisticsUtils;
import com.obvoza.dao.AppChangeModelDao;
import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.AppChangeModel;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.version.api.UploadAppClientApiMethod;
import com.obvoza.version.api.UploadRequestClientApiMethod;
import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.version.api.UploadAppApi;
import com.dalsato.mobile_shared.version.api.UploadRequestApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads APKs from the stored upload list, or the single app named by APP_ID. Server state, file
 * hash, network, roaming and upload frequency are checked first.
 */
public class AppUploadService extends WakefulRoboIntentService {
	/**
	 * Reset at the start of every intent and set only by processAppsToUpload when the intent
	 * carries APP_ID.
	 */
	private boolean forceUpload = false;
	private boolean singleAppUpload = false;

	public static final String TAG = AppUploadService.class.getSimpleName();
	@Inject
	AppPrefs _persistance;
	@Inject
	AppListManager _appList;
	@Inject
	UploadRequestClientApiMethod _uploadRequestApi;
	@Inject
	BinaryGson _binaryGson;
	@Inject
	UploadAppClientApiMethod _uploadAppClientApiMethod;
	@Inject
	Provider<FileZipper> _zipProvider;
	@Inject
	DeviceNetworkHelper _utils;
	@Inject
	IntentRescheduler _rescheduler;
	@Inject
	VPNSettingsProvider _settingsProvider;
	@Inject
	TimeOutPersistenceManager mTimeOutPersistenceManager;
	@Inject
	AlarmManager mAlarmManager;
	@Inject
	AppChangeModelDao _appChangeModelDao;
	@Inject
	DeviceStatisticsUtils mDeviceStatisticsUtils;

	/**
	 * Instantiates a new app upload service.
	 */
	public AppUploadService() {
		super("AppUploadService");
	}

	/**
	 * Instantiates a new app upload service.
	 * 
	 * @param name
	 *            the name
	 */
	protected AppUploadService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, so a restarted process gets the intent again.
		setIntentRedelivery(true);
		LogServices.info("Starting AppUploadService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogServices.info("Killed AppUploadService");
	}

	public static Intent createIntent(Context idleWakeContext,
			String serviceCaller) {
		Intent loadIntent = new Intent(idleWakeContext, AppUploadService.class);
		loadIntent.putExtra("service_caller", serviceCaller);
		return loadIntent;
	}

	private void uploadApp(Gson gson, AppBasicInfo appInfo, String hashedDeviceId)
			throws FileNotFoundException, UnsupportedEncodingException {
		File apkFile;

		LogServices.info("We can upload the APK");
		// Gets the location of the APK...
		final String apkLocation = _appList.getApkLocationOrTemp(appInfo);

		if (!_utils.hasText(apkLocation)) {
			apkFile = null;
		} else {
			apkFile = new File(apkLocation);
		}

		// Checked again here because the file can change after the loop's hash check and the
		// server round trip.
		if (apkFile != null && apkFile.canRead() && apkFile.exists()) {
			UploadAppApi.Input app = new UploadAppApi.Input(hashedDeviceId,
					appInfo);
			_uploadAppClientApiMethod.upload(app,
					_persistance.getServerVersion(), apkFile);

			// Counts uploads per package and version. doWakefulWork skips an app once this count
			// exceeds the threshold.
			_appChangeModelDao.incrementCounter(appInfo.getPackageName(),
					appInfo.getVersion());
			LogServices.info(MessageFormat.format("Uploaded {0}",
					appInfo.toString()));
		} else {
			LogServices.info(MessageFormat.format("{0} does not exist or is not accessible anymore",
					appInfo.toString()));
		}

		// The temp copy is removed whether or not an upload happened.
		_appList.removeTempIfExist(appInfo);
	}

	@Override
	protected void doWakefulWork(Intent intent) {

		forceUpload = false;
		singleAppUpload = false;
		if (intent != null) {
			String serviceCaller = intent
					.getStringExtra("service_caller");
			LogServices.info(String.format("Called by %s", serviceCaller));
		}

		final ServerDownInfo downInfo = mTimeOutPersistenceManager
				.getServerDownInfo();
		final ServerDownInfo partialDownInfo = mTimeOutPersistenceManager
				.getServerPartialDownInfo();

		// A full or a partial outage skips the whole run, and nothing is rescheduled here.
		if (downInfo.isDown() || partialDownInfo.isDown()) {
			LogServices
					.info("Not running AppUploadService, server is still down. Server is down partially until: "
							+ partialDownInfo.getDownUntil()
							+ ", Server is down until: " + downInfo.getDownUntil());

			return;
		}

		final Gson gson = _binaryGson.createGson();

		List<OnlyWifiAppInfo> appsToUpload = processAppsToUpload(intent);

		final String hashedDeviceId = _utils.getSettingsHashedDeviceId();

		LogServices.info(MessageFormat.format("Number of apps to upload {0}",
				appsToUpload.size()));

		for (OnlyWifiAppInfo appInfo : appsToUpload) {
			// Checked before every app, so a first run or a missing configuration stops the rest
			// of the list.
			if (_persistance.isFirstRun() || !_persistance.hasDeviceConfiguration()) {
				return;
			}

			final String appName = appInfo.toString();
			LogServices.info(MessageFormat.format("Trying to upload {0}", appName));

			File apkFile = null;
			final String apkFilename = _appList.getApkLocationOrTemp(appInfo);

			if (_utils.hasText(apkFilename)) {
				apkFile = new File(apkFilename);
			}

			String filesha = "";
			// validate the file located on disk before upload
			boolean missing = true;
			if (apkFile != null && apkFile.canRead() && apkFile.exists()) {
				filesha = _utils.fileSha256(apkFile);
				missing = (filesha == null || !filesha.equals(appInfo
						.getAppID()));
			}
			
			// Missing or changed files leave the list and lose their temp copies. An IOException
			// leaves the entry in place.
			if (apkFile == null || !apkFile.canRead() || !apkFile.exists() || missing) {
				LogServices.info(MessageFormat.format("{0} does not exist or is not accessible anymore", appName));
				if (missing) {
					LogServices.error(MessageFormat.format(
							"Existing file sha256: {0}, should be: {1} ",
							filesha == null ? "" : filesha, appInfo.getAppID()));
				}
				try {
					Boolean removedFromList = _appList
							.removeFromUploadList(appInfo);
					_appList.removeTempIfExist(appInfo);
					LogServices.info(MessageFormat.format("Remove app from upload list - {0}", removedFromList));
				} catch (IOException e) {
					LogServices.info(MessageFormat.format("Unable to remove app from upload list - {0}", appName));

				}
			} else {
				final NetworkInfo networkInfo = _utils
						.getActiveNetworkInfo2();

				if (networkInfo != null && networkInfo.isConnected()) {
					try {
						final boolean isBatteryLevelAboveHalf = _utils.isBatteryAboveHalf();
						final boolean isCharging = _utils.isCharging();
						final int networkType = networkInfo.getType();
							
						boolean isPutAsideInWifiOnlyMode = false;
						boolean isCellularUploadAllowed = false;
						
						// Wi-Fi-only apps go ahead only on Wi-Fi, and only while charging or above
						// half battery.
						if (appInfo.isOnlyWifi() && networkType == ConnectivityManager.TYPE_WIFI) {
							if (isCharging || isBatteryLevelAboveHalf) {
								isPutAsideInWifiOnlyMode = true;
							}
						}
						
						// Block mobile\network upload when phone is in 
						// roaming mode
						if (networkType == ConnectivityManager.TYPE_WIFI 
								|| !_utils.isAbroad()) {
							isCellularUploadAllowed = true;
						}

						// skip upload of wifi-only apps and uploads not allowed on the current network
						if (!isPutAsideInWifiOnlyMode && (appInfo.isOnlyWifi() || !isCellularUploadAllowed)) {
							LogServices
									.info(String
											.format("Not uploading app because it's wifi only mode. Connection type - %s AC connected - %b Bettery Level - %b ",
													_utils.networkTypeName(networkType),
													isCharging, isBatteryLevelAboveHalf));
						} else {
							// Single-app requests look up the exact package and version, while
							// list runs use findRecent. Any lookup error lets the upload go ahead.
							if (!forceUpload) {
								try {
									AppChangeModel appChangeModel;
									if (singleAppUpload) {
										appChangeModel = _appChangeModelDao
												.findByPackageAndVersion(
														appInfo.getPackageName(),
														appInfo.getVersion());
									} else {
										appChangeModel = _appChangeModelDao
												.findRecent(
														appInfo.getPackageName(),
														appInfo.getVersion());
									}
									if (appChangeModel != null) {
										int appUploadFrequencyThreshold = _persistance
												.getAppUploadFrequencyThreshold();

										// A count equal to the threshold still uploads. Above it,
										// the app is skipped, stays on the list and misses the
										// alarm below.
										if (appChangeModel.count > appUploadFrequencyThreshold) {
											LogServices
													.info("Not uploading app: "
															+ appInfo
																	.getPackageName()
															+ " with app id: "
															+ appInfo
																	.getAppID()
															+ ", too frequent app uploads. App already uploaded: "
															+ appChangeModel.count
															+ " times. Threshold is: "
															+ appUploadFrequencyThreshold);
											continue;
										}
									}
								} catch (Exception e) {
									// nop - handle errors gracefully
								}
							} else {
								LogServices
										.info("Uploading app source is force upload - not checking frequent changes...");
							}

							final String url = _settingsProvider
									.getSettings().getCanUploadAppUrl(
											hashedDeviceId);
							LogServices.verbose(MessageFormat.format("Send request to {0}", url));

							// The server decides per app whether it wants the APK. Either way the
							// app then leaves the upload list.
							boolean shouldUpload = _uploadRequestApi.invoke(
									new UploadRequestApi.Input(
											hashedDeviceId, appInfo.toAppBasicInfo()),
									_persistance.getServerVersion())
									.isShouldUpload();

							if (shouldUpload) {
								uploadApp(gson, appInfo.toAppBasicInfo(),
										hashedDeviceId);
							} else {
								_appList.removeTempIfExist(appInfo);
							}

							boolean removedFromList = _appList
									.removeFromUploadList(appInfo);
							LogServices.info(MessageFormat.format(
									"Remove app from upload list - {0}",
									removedFromList));
						}
					} catch (ServerDownException e) {
						// Server errors end the whole run and reschedule this service after the
						// stored timeout. The current app stays on the list.
						long scheduleTimeout = mTimeOutPersistenceManager
								.getServerDownTimeout();
						_rescheduler.scheduleIntent(
								createIntent(getApplicationContext(), TAG),
								"AppUploadService", scheduleTimeout);
						return;
					} catch (ServerNoResponseException e) {
						long scheduleTimeout = mTimeOutPersistenceManager
								.getServerNoResponseTimeout();
						_rescheduler.scheduleIntent(
								createIntent(getApplicationContext(), TAG),
								"AppUploadService", scheduleTimeout);
						return;
					} catch (Exception e) {
						// Other failures are only reported; the app stays listed and the loop
						// moves on.
						LogServices.error(MessageFormat.format(
								"Unable to upload APK {0}", appName), e);

						mDeviceStatisticsUtils.sendUploadAPKEvent(
								"failed_to_upload_apk",
								appInfo.toQueryString(), e);

					}
				} else {
					LogServices
							.info("No connection, so we won't upload");
				}
			}

			// Runs for each APP_ID intent and re-arms the registration alarm 5000 ms out. It is
			// the same PendingIntent, so later calls replace earlier ones.
			if (forceUpload || singleAppUpload) {
				final PendingIntent alarmIntent = AppListProcessor
						.createRegistrationPendingIntent(
								getApplicationContext(), false, TAG);
				LogServices
						.info("Starting alarm manager for apk list, AppListProcessor");
				mAlarmManager
						.set(AlarmManager.RTC,
								System.currentTimeMillis()
										+ 5000L,
								alarmIntent);
			}
		}

		LogServices.info("Finished doWakefulWork");
	}

	private List<OnlyWifiAppInfo> processAppsToUpload(final Intent intent) {

		LogServices.info("getAppsToUpload started");

		List<OnlyWifiAppInfo> appsToUpload;

		// Without APP_ID the whole stored list is used. With it, exactly one of forceUpload and
		// singleAppUpload becomes true.
		final String appId = intent.getStringExtra("APP_ID");

		if (appId == null) {
			appsToUpload = _appList.loadUploadList();

		} else {
			forceUpload = intent.getBooleanExtra("FORCE_UPLOAD", false);
			singleAppUpload = !forceUpload ? true : false;

			LogServices.info(MessageFormat
					.format("force upload {0}, single app upload {1}",
							forceUpload, singleAppUpload));

			appsToUpload = new ArrayList<OnlyWifiAppInfo>();

			// A null result leaves the list empty, so nothing is uploaded.
			OnlyWifiAppInfo app = _appList.updateApkUploadState(appId,
					forceUpload);

			if (app != null) {
				LogServices.info("Found app for upload: " + app);
				appsToUpload.add(app);

				if (forceUpload) {
					LogServices
							.info("Reset app upload retry counter due to force upload request");

					// Resetting the counter keeps the frequency threshold from blocking later
					// non-forced uploads of this version.
					_appChangeModelDao.resetCounter(app.getPackageName(),
							app.getVersion());
				}
			}
		}

		return appsToUpload;
	}
}
