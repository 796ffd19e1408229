/*
 * Keeps the device's installed-app inventory. scanInstalledApps asks the PackageManager for every
 * installed application and reuses records from the previous stored list when package, version and
 * label all match. For the rest it builds fresh records holding the file SHA-256,
 * signing-certificate fingerprints and install time. Scan results, the app list, an upload queue
 * and a list of temporary APK copies are stored as JSON files through AppPrefs with one Gson
 * instance. Synchronized methods share the object monitor, while several file reads and writes
 * also take the separate lock object. AlarmManager drives a daily scan, a one-off list update and
 * a daily change-clear job.
 */
package com.obvoza.app_manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvoza.common.model.ScanType;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.receivers.ApkUpdateReceiver;
import com.obvoza.components.services.app_process.AppChangeClearService;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.dao.AppChangeModelDao;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.general.PathUtils;
import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.model.CertDetails;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.annotation.ThreadSafe;
import org.joda.time.DateTime;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Two monitors are used: the instance itself for synchronized methods and lock for JSON file
 * access. Code holding both always takes this first, and nothing holding lock calls back into a
 * synchronized method, so the two never nest in reverse order.
 */
@ThreadSafe
@SuppressLint("DefaultLocale")
public class AppListManager {

	/**
	 * Passed as the caller tag to setAppAnalyzeType and to the PendingIntent factories.
	 */
	public final static String TAG = AppListManager.class.getSimpleName();

	/**
	 * Backs every JSON file named in this class and supplies the last full scan time and the files
	 * directory.
	 */
	private final AppPrefs prefs;
	private PackageManager packageManager;
	/**
	 * Used for system and Play Store checks, file hashing, empty-path tests and enabling or
	 * disabling the receiver component.
	 */
	private final DeviceNetworkHelper appFilter;
	private final Context context;
	/**
	 * Built once in the constructor with default settings, so every JSON file is written and read
	 * in Gson's default form.
	 */
	Gson gson;
	/**
	 * Guards reads and writes of apk_list.json and the two scan result files; the upload and temp
	 * lists are guarded only by the instance monitor.
	 */
	Object lock = new Object();
	private final AlarmManager alarmManager;
	private final VPNSettingsProvider vpnSettings;
	/**
	 * Receives one recordChange call per newly built record, keyed by package name and version.
	 */
	private AppChangeModelDao changeModelDao;



	/**
	 * Stores the collaborators as given; the only object built here is the Gson instance.
	 */
	public AppListManager(AppPrefs prefs, PackageManager packageManager, DeviceNetworkHelper appFilter,
			Context context, AlarmManager alarmManager, VPNSettingsProvider vpnSettings, AppChangeModelDao changeModelDao) {
		super();
		this.prefs = prefs;
		this.packageManager = packageManager;
		this.appFilter = appFilter;
		this.context = context;
		this.alarmManager = alarmManager;
		this.vpnSettings = vpnSettings;
		this.changeModelDao = changeModelDao;
		this.gson = new GsonBuilder().create();
	}

	/**
	 * Returns a record for each installed app that could be processed. A non-null packageName
	 * forces a fresh record for that package even when an old record matches; null forces none.
	 * Writes both scan result files and marks the kept IDs as PROCESSED, but does not write
	 * apk_list.json. An exception from one app is logged and only that app is left out.
	 */
	public synchronized AndroidAppsWrapper scanInstalledApps(AppBasicInfoListener listener, String packageName) throws FileNotFoundException, UnsupportedEncodingException {
		List<OnlyWifiAppInfo> ret = new LinkedList<OnlyWifiAppInfo>();
		List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		LogServices.info("Loaded installed applications from disk");
		// load previous app list to memory, if this is the first time then it will be empty
		
		List<OnlyWifiAppInfo> previousAppList = loadApkList();
		// An empty previous list, whether the file is missing, unreadable or rejected by
		// validateApkList, makes every new record be built with isFirstScan true.
		boolean isFirstScan = previousAppList.size() == 0;
		Map<String, OnlyWifiAppInfo> previousApkListMap = new HashMap<String, OnlyWifiAppInfo>();
		for (OnlyWifiAppInfo app : previousAppList) {
			// The key has the form package_versionKey_label, the same form the install loop
			// builds, so an app whose version or label changed misses the map and is processed
			// again.
			String previousAppKey = app.getPackageName() + "_" + app.getVersion() + "_" + app.getName();
			previousApkListMap.put(previousAppKey, app);
		}
		
		// updated counts Play Store installs and removed counts system apps; they go into the scan
		// result as they are, while newCount receives the total number of kept records.
		int updated = 0;
		int removed = 0;
		ArrayList<OnlyWifiAppInfo> primaryApps = new ArrayList<>();
		ArrayList<OnlyWifiAppInfo> secondaryApps = new ArrayList<>();
		ArrayList<OnlyWifiAppInfo> tertiaryApps = new ArrayList<>();
		List<String> packageNames = new ArrayList<>();
		
		for (ApplicationInfo applicationInfo : installedApps) {
			// If the version lookup fails the middle part is "NA", which can still match a stored
			// record made under the same failure.
			String uniqueAppIDs = applicationInfo.packageName + "_" + getPackageVersionKey(applicationInfo) + "_" + getAppLabel(applicationInfo);
			try {
				OnlyWifiAppInfo existingRecord = previousApkListMap.get(uniqueAppIDs);
				// process the app only when it is not present in previous list or it is the package this scan was requested for
				boolean shouldProcess = packageName != null && packageName.equals(applicationInfo.packageName);
				if (existingRecord == null || shouldProcess) {
					existingRecord = processAppInfo(applicationInfo, listener, isFirstScan);
					if (shouldProcess) {
						LogServices.info(MessageFormat.format("Found installed app with the same package name - {0}", packageName));
					}
				}
				// A null record means createAppRecord could not hash the APK or build the record.
				if (existingRecord != null) {
					ret.add(existingRecord);
					packageNames.add(existingRecord.getAppID());
					// The system check runs first, so a system app installed from the Play Store
					// lands in the secondary list and is not counted as updated.
					if (appFilter.isSystemApp(applicationInfo)) {
						removed++;
						secondaryApps.add(existingRecord);
					} else if (appFilter.isInstalledFromPlayStore(existingRecord)) {
						updated++;
						primaryApps.add(existingRecord);
					} else {
						tertiaryApps.add(existingRecord);
					}
				} else {
					LogServices.warning(String.format("Excluding %s from applist", applicationInfo.packageName));
				}
			} catch (Exception e) {
				LogServices.warning(String.format("Failed to process app: %s", uniqueAppIDs), e);
			}
		}
		AppScanResult scanResult = new AppScanResult();
		scanResult.setNewCount(ret.size());
		scanResult.setUpdatedCount(updated);
		scanResult.setRemovedCount(removed);
		scanResult.setPackageNames(packageNames);
		
		// Sorting a copy keeps ret, and so the returned wrapper, in PackageManager order.
		List<OnlyWifiAppInfo> copyOfAppList = new ArrayList<>(ret);
		Collections.sort(copyOfAppList, new InstallTimeComparator(this));
		ArrayList<OnlyWifiAppInfo> latest6Installed = new ArrayList<>();
		// Takes the first six apps in comparator order, skipping echo apps. For example, if
		// positions 0 and 3 are echo apps, positions 1, 2, 4, 5, 6 and 7 are kept. With fewer than
		// six eligible apps the list holds all of them.
		for (int i = 0; i < copyOfAppList.size(); i++) {
			OnlyWifiAppInfo appInfo = copyOfAppList.get(i);
			if (!appFilter.isEchoApp(appInfo.getPackageName())) {
				latest6Installed.add(appInfo);
			}
			if (latest6Installed.size() == 6) {
				break;
			}
		}
		scanResult.setAppList(latest6Installed);
		saveScanResult(scanResult);
		AppListGroup appListGroup = new AppListGroup();
		appListGroup.setPrimaryApps(primaryApps);
		appListGroup.setSecondaryApps(secondaryApps);
		appListGroup.setTertiaryApps(tertiaryApps);
		saveFullScanResult(appListGroup);
		prefs.setAppAnalyzeType(TAG, new HashSet<>(packageNames), ScanType.PROCESSED);
		return new AndroidAppsWrapper(ret);
	}

	/**
	 * Throws NameNotFoundException when the package is not installed. It passes isFirstScan false,
	 * so only system-package status sets that record flag.
	 */
	public synchronized OnlyWifiAppInfo processPackage(AppBasicInfoListener listener, String packageName) throws NameNotFoundException {
		ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		return processAppInfo(packageInfo, listener, false);
	}

	/**
	 * Returns true exactly when getApplicationInfo does not throw NameNotFoundException.
	 */
	public boolean isPackageInstalled(String packageName) {
		boolean isInstalled = false;
		try {
			packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			isInstalled = true;
		} catch (NameNotFoundException e) {
		}
		return isInstalled;
	}

	/**
	 * The listener call and the change record happen only for a non-null record, so a failed app
	 * produces neither side effect.
	 */
	private OnlyWifiAppInfo processAppInfo(ApplicationInfo applicationInfo, AppBasicInfoListener listener,
			boolean isFirstScan) {
		OnlyWifiAppInfo appInfo = createAppRecord(applicationInfo, isFirstScan);
		if (appInfo != null) {
			if (listener != null) {
				listener.handleAppBasicInfo(appInfo);
			}
			LogServices.info(MessageFormat.format("Processed - {0}", appInfo.toString()));
			changeModelDao.recordChange(appInfo.getPackageName(), appInfo.getVersion());
		} else {
			LogServices.warning(String.format("Has no device Id - %s", applicationInfo.packageName));
		}
		return appInfo;
	}
	
	public OnlyWifiAppInfo createAppRecord(ApplicationInfo applicationInfo, boolean isFirstScan) {
		return createAppRecordFrom(applicationInfo, isFirstScan, null, false);
	}

	/**
	 * When isTemporary is true, apkLocation must be non-null. The ApplicationInfo's source paths
	 * are overwritten to point at that file, so hashing and signature reading use the archive, and
	 * installer stays null. Otherwise label, installer and version come from the installed
	 * package. Returns null when no hash is produced or the constructor throws.
	 */
	public OnlyWifiAppInfo createAppRecordFrom(ApplicationInfo applicationInfo, boolean isFirstScan, File apkLocation, boolean isTemporary) {
		OnlyWifiAppInfo appInfo;
		String name, version, installer = null;
		if (isTemporary) {
			String absolutePath = apkLocation.getAbsolutePath();
			applicationInfo.sourceDir = absolutePath;
			applicationInfo.publicSourceDir = absolutePath;
			// getArchiveLabel is not wrapped in a try, so an archive the PackageManager cannot
			// parse makes this method throw.
			name = getArchiveLabel(absolutePath);
			version = getArchiveVersion(absolutePath, name);
		} else {
			name = getAppLabel(applicationInfo);
			installer = getInstallerPackage(applicationInfo);
			version = getPackageVersionKey(applicationInfo);
		}
		LogServices.info(MessageFormat.format("Processing - {0},{1}", name, applicationInfo.packageName));
		String asource = applicationInfo.publicSourceDir;
		// Only the hash uses the resolved path; the record's location and size below use the
		// original asource.
		String path = resolveApkPath(asource);
		String fileSha = computeApkSha(path);
		if (StringUtils.isEmpty(fileSha)) {
			LogServices.warning(String.format("Cannot calculate sha for: %s", applicationInfo.packageName));
			appInfo = null;
		} else {
			List<CertDetails> certificates = getSignatureDetails(applicationInfo, isTemporary);
			long firstInstallTime = getFirstInstallTime(applicationInfo);
			File locationDir;
			if (appFilter.hasText(asource)) {
				locationDir = new File(asource);
			} else {
				// An empty File reports length 0, so a record with no source path gets size 0.
				locationDir = new File("");
				LogServices.warning("Illegal apk file path: " + asource);
			}
			try {
				// The seventh argument is true for system packages or for any app seen on a first
				// scan.
				appInfo = new OnlyWifiAppInfo(name, version, fileSha, applicationInfo.packageName, locationDir, installer, 
						appFilter.isSystemPackage(applicationInfo.packageName) || isFirstScan, firstInstallTime, 
						locationDir.length(), certificates, applicationInfo.uid);
			} catch (Exception e) {
				LogServices.warning("Error getting app", e);
				appInfo = null;
			}
		}
		return appInfo;
	}

	/**
	 * Reads META-INF/MANIFEST.MF from the archive and decodes it with the platform default
	 * charset. Returns null when the entry is missing or empty, or when unpacking throws.
	 */
	public String readManifestFile(File fileLocation) {
		String apkManifestMf = null;
		try {
			byte[] bytes = ZipUtil.unpackEntry(fileLocation, "META-INF/MANIFEST.MF");
			if (bytes != null && bytes.length > 0) {
				apkManifestMf = new String(bytes);
			}
		} catch (Exception e) {
			LogServices.warning("Failed to get apk manifest mf data", e);
		}
		return apkManifestMf;
	}

	/**
	 * Returns null when the record has no APK location; errors are logged rather than thrown.
	 */
	public String readManifestOfInfo(AppBasicInfo info) {
		String apkManifestMf = null;
		try {
			String fileLocation = info.getApkLocation();
			if (appFilter.hasText(fileLocation)) {
				File locationDir = new File(fileLocation);
				apkManifestMf = readManifestFile(locationDir);
			}
		} catch (Exception e) {
			LogServices.warning("Failed to get apk manifest mf data", e);
		}
		return apkManifestMf;
	}

	/**
	 * Returns null when the PackageManager lookup throws.
	 */
	private String getInstallerPackage(ApplicationInfo applicationInfo) {
		String installerPackageName = null;
		try {
			installerPackageName = packageManager.getInstallerPackageName(applicationInfo.packageName);
		} catch (Exception e) {
			LogServices.warning("Failed to get installer", e);
		}
		return installerPackageName;
	}

	/**
	 * Serialization runs outside the lock; only the file write is guarded.
	 */
	public void saveFullScanResult(AppListGroup appsFullScanResult) throws FileNotFoundException, UnsupportedEncodingException {
		String jsonList = gson.toJson(appsFullScanResult);
		synchronized (lock) {
			prefs.writeFile("app_full_scan_result.json", jsonList);
		}
	}

	/**
	 * Any read or parse failure is logged and the empty AppListGroup created above is returned
	 * instead.
	 */
	public AppListGroup loadFullScanResult() {
		AppListGroup appsFullScanResult = new AppListGroup();
		synchronized (lock) {
			try {
				String jsonList = prefs.readFile("app_full_scan_result.json");
				appsFullScanResult = gson.fromJson(jsonList, AppListGroup.class);
			} catch (Exception e1) {
				LogServices.error("Failed to load the AppsFullScanResult from file system");
			}
			return appsFullScanResult;
		}
	}

	public void saveScanResult(AppScanResult appsScanResult) throws FileNotFoundException, UnsupportedEncodingException {
		String jsonList = gson.toJson(appsScanResult);
		synchronized (lock) {
			prefs.writeFile("app_scan_result.json", jsonList);
		}
	}

	/**
	 * Same pattern as loadFullScanResult: on failure an empty AppScanResult is returned.
	 */
	public AppScanResult loadScanResult() {
		AppScanResult appsScanResult = new AppScanResult();
		synchronized (lock) {
			try {
				String jsonList = prefs.readFile("app_scan_result.json");
				appsScanResult = gson.fromJson(jsonList, AppScanResult.class);
			} catch (Exception e) {
				LogServices.error("Failed to load the AppsScanResult from file system");
			}
			return appsScanResult;
		}
	}

	public void saveApkList(List<OnlyWifiAppInfo> apkList) throws FileNotFoundException, UnsupportedEncodingException {
		String jsonList = gson.toJson(apkList);
		synchronized (lock) {
			prefs.writeFile("apk_list.json", jsonList);
		}
	}

	public List<OnlyWifiAppInfo> loadApkList() {
		synchronized (lock) {
			return readListFromPrefs("apk_list.json");
		}
	}

	/**
	 * Looks up each ID in appList with AppIdPredicate and skips IDs with no match.
	 * apk_upload_list.json is then overwritten with the matches in apkIds order, and a duplicate
	 * ID adds the same record twice. An empty apkIds returns an empty list and leaves the stored
	 * file untouched.
	 */
	public synchronized List<OnlyWifiAppInfo> queueForUpload(Collection<String> apkIds, List<OnlyWifiAppInfo> appList)
			throws FileNotFoundException, UnsupportedEncodingException {
		List<OnlyWifiAppInfo> apkUploadList = new LinkedList<OnlyWifiAppInfo>();
		if (apkIds.size() > 0) {
			for (String curId : apkIds) {
				AppIdPredicate matcher = new AppIdPredicate(this, curId);
				OnlyWifiAppInfo curInfo = (OnlyWifiAppInfo) CollectionUtils.find(appList, matcher);
				if (curInfo == null) {
					continue;
				}
				LogServices.info(MessageFormat.format("Adding to upload list - {0}", curInfo));
				apkUploadList.add(curInfo);
			}
			String jsonList = gson.toJson(apkUploadList);
			prefs.writeFile("apk_upload_list.json", jsonList);
		}
		return apkUploadList;
	}

	public synchronized List<OnlyWifiAppInfo> loadUploadList() {
		return readListFromPrefs("apk_upload_list.json");
	}

	/**
	 * Finds the first stored record with appId and, when isUploadDone is true, clears its onlyWifi
	 * flag. The file is rewritten even when isUploadDone is false. A write failure is only logged,
	 * so the returned record may differ from disk. Returns null when no record matches.
	 */
	public synchronized OnlyWifiAppInfo updateApkUploadState(String appId, boolean isUploadDone) {
		synchronized (lock) {
			List<OnlyWifiAppInfo> apkList = readListFromPrefs("apk_list.json");
			Iterator<OnlyWifiAppInfo> iter = apkList.iterator();
			OnlyWifiAppInfo curApk;
			while (iter.hasNext()) {
				curApk = iter.next();
				if (curApk.getAppID().equals(appId)) {
					if (isUploadDone) {
						curApk.setOnlyWifi(false);
					}
					String jsonList = gson.toJson(apkList);
					try {
						prefs.writeFile("apk_list.json", jsonList);
					} catch (IOException e) {
						LogServices.error("Error occured while trying to update apk list on disk.", e);
					}
					return curApk;
				}
			}
			return null;
		}
	}

	/**
	 * Reads apk_list.json fresh on each call and scans it linearly; returns null when no record
	 * has appId.
	 */
	public synchronized OnlyWifiAppInfo findApkById(String appId) {
		List<OnlyWifiAppInfo> apkList = readListFromPrefs("apk_list.json");
		Iterator<OnlyWifiAppInfo> iter = apkList.iterator();
		OnlyWifiAppInfo curApk;
		while (iter.hasNext()) {
			curApk = iter.next();
			if (curApk.getAppID().equals(appId)) {
				return curApk;
			}
		}
		return null;
	}

	/**
	 * List.remove matches with equals and drops only the first equal entry. The file is rewritten
	 * only when something was removed.
	 */
	public synchronized boolean removeFromUploadList(AppBasicInfo appInfo) throws FileNotFoundException, UnsupportedEncodingException {
		List<OnlyWifiAppInfo> apkUploadList = readListFromPrefs("apk_upload_list.json");
		boolean removed = apkUploadList.remove(appInfo);
		if (removed) {
			String jsonList = gson.toJson(apkUploadList);
			prefs.writeFile("apk_upload_list.json", jsonList);
		}
		return removed;
	}

	/**
	 * Starts a daily repeating alarm whose first run comes one day after the last full scan. For
	 * example, a scan 6 hours ago gives intervalLeft of 18 hours, so the first run is 18 hours
	 * from now. With no recorded scan, or one more than a day old, the first run is now.
	 */
	public void scheduleApkScan(boolean fastAnalisys) {
		PendingIntent pi = AppListProcessor.createFastAnalysisPendingIntent(context, TAG);
		LogServices.info("Starting alarm manager for apk scanning");
		long lastFullScan = prefs.getAppListFullScanTime();
		long now = System.currentTimeMillis();
		long when = now;
		if (lastFullScan > 0) {
			long timeFromLastScan = now - lastFullScan;
			long intervalLeft = (AlarmManager.INTERVAL_DAY - timeFromLastScan);
			if (intervalLeft > 0) {
				when = now + intervalLeft;
				LogServices.info(String.format(
						"applist periodical: when: %s, timeFromLastScan: %s, lastScan %s", when, timeFromLastScan, lastFullScan));
				if ((when < now)) {
					LogServices.warning("applist periodical: we've got incorrect schedule time. setting it back to now");
					when = now;
				}
			}
		}

        String scheduledTime = null;
        String prevScanTime = null;
        try {
            // A formatting failure leaves both strings null; it is logged and scheduling still
            // goes ahead.
            Format sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            scheduledTime = sdf.format(new Date(when));
            // When lastFullScan is 0 this formats the epoch, but that value is logged only when
            // lastFullScan is positive.
            prevScanTime = sdf.format(new Date(lastFullScan));
        } catch (Exception e2) {
            LogServices.error("Failed to format dates", e2);
        }

        LogServices.info(String.format("Start scheduling applist service interval: %s, next full scan at: %s",
        		AlarmManager.INTERVAL_DAY, scheduledTime));
        if (lastFullScan > 0) {
        	LogServices.info(String.format("Previous full scan was at %s", prevScanTime));
        }

        // RTC_WAKEUP wakes the device at the trigger time, while RTC waits until the device is
        // awake for another reason.
        int alarmType = fastAnalisys ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
		// An alarm set with an equal PendingIntent replaces an earlier one, so repeated calls
		// reschedule rather than stack.
		alarmManager.setInexactRepeating(alarmType, when, AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * Only the hour is replaced, so the minutes and seconds of the current time carry over. For
	 * example, at 14:30 with hourOfDay 1 the result is 01:30 today; that has passed, so it becomes
	 * 01:30 tomorrow.
	 */
	private DateTime nextScanTime(int hourOfDay) {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, hourOfDay);
		DateTime dateAt = DateTime.now().withMillis(now.getTimeInMillis());
		if (dateAt.getMillis() < System.currentTimeMillis()) {
			// if the event time has passed, we schedule it for tomorrow
			dateAt = dateAt.plusDays(1);
			LogServices.info("Waking up tomorrow for apk scanning");
		}
		return dateAt;
	}
	
	/**
	 * Runs the app list processing once, 5 seconds from now.
	 */
	public void startAppListUpdate() {
		// RTC does not wake a sleeping device, so the run can come later than five seconds.
		PendingIntent pi = AppListProcessor.createRegistrationPendingIntent(context, false, TAG);
		LogServices.info("Starting alarm manager for apk list update");
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, pi);
	}

	/**
	 * The first run lands at 1 o'clock with the current minutes and seconds, then repeats roughly
	 * daily.
	 */
	public void scheduleAppChangeClear() {
		PendingIntent pi = AppChangeClearService.createPendingIntent(context);
		LogServices.info("Starting alarm manager for app change clear job");
		DateTime nextTime = nextScanTime(1);
        alarmManager.setInexactRepeating(AlarmManager.RTC, nextTime.getMillis(), AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * Disables the ApkUpdateReceiver component, so it receives no broadcasts until
	 * registerReceivers enables it again.
	 */
	public void unregisterReceivers() {
		ComponentName receiverName = new ComponentName(context, ApkUpdateReceiver.class);
		appFilter.setComponentEnabled(receiverName, false);
		LogServices.info("Unregistered app receivers");
	}

	public void registerReceivers() {
		ComponentName receiverName = new ComponentName(context, ApkUpdateReceiver.class);
		appFilter.setComponentEnabled(receiverName, true);
		LogServices.info("Registered app receivers");
	}

	/**
	 * Any read or parse exception yields an empty list, so callers cannot tell a missing file from
	 * a corrupt one.
	 */
	private List<OnlyWifiAppInfo> readListFromPrefs(String filename) {
		List<OnlyWifiAppInfo> results;
		try {
			String jsonList = prefs.readFile(filename);
			results = parseApkList(jsonList);
		} catch (Exception e) {
			LogServices.verbose(MessageFormat.format("Assuming {0} is empty, starting all over again", filename));
			results = new LinkedList<OnlyWifiAppInfo>();
		}
		return results;
	}

	/**
	 * A null string yields an empty list, and a parsed list must pass validateApkList.
	 */
	private List<OnlyWifiAppInfo> parseApkList(String jsonList) {
		List<OnlyWifiAppInfo> results = new LinkedList<OnlyWifiAppInfo>();
		if (jsonList != null) {
			Type listType = new AppListTypeToken(this).getType();
			List<OnlyWifiAppInfo> apkListFromJson = gson.fromJson(jsonList, listType);
			apkListFromJson = validateApkList(apkListFromJson);
			results = apkListFromJson;
		}
		return results;
	}

	/**
	 * The key is "NA" when the package info cannot be read.
	 */
	private String getPackageVersionKey(ApplicationInfo applicationInfo) {
		String key = "NA";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
			key = PathUtils.joinWithIndex(packageInfo.versionName, packageInfo.versionCode);
		} catch (Exception e) {
			LogServices.warning(MessageFormat.format("Unable to read package name for {0}", applicationInfo.name));
		}
		return key;
	}

	/**
	 * getPackageArchiveInfo returns null for an archive it cannot parse; the resulting exception
	 * is caught and the key stays "NA".
	 */
	private String getArchiveVersion(String archiveFilePath, String appName) {
		String key = "NA";
		try {
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(archiveFilePath, 0);
			key = PathUtils.joinWithIndex(packageInfo.versionName, packageInfo.versionCode);
		} catch (Exception e) {
			LogServices.warning(MessageFormat.format("Unable to read package name for {0}", appName));
		}
		return key;
	}

	/**
	 * Labels come from the PackageManager; the null check runs only after toString has already
	 * been called on the label.
	 */
	private String getAppLabel(ApplicationInfo applicationInfo) {
		String name;
		CharSequence loadLabel = packageManager.getApplicationLabel(applicationInfo);
		name = loadLabel.toString();
		if (name == null) {
			name = "unknown";
		}
		return name;
	}

	private String getArchiveLabel(String archiveFilePath) {
		String name;
		PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(archiveFilePath, 0);
		// Setting both source paths on the archive's ApplicationInfo lets loadLabel read the label
		// from the archive file itself.
		packageArchiveInfo.applicationInfo.sourceDir = archiveFilePath;
		packageArchiveInfo.applicationInfo.publicSourceDir = archiveFilePath;
		CharSequence loadLabel = packageArchiveInfo.applicationInfo.loadLabel(packageManager);
		name = loadLabel == null ? null : loadLabel.toString();
		if (name == null) {
			name = "unknown";
		}
		return name;
	}

	/**
	 * For each signature, parses the X.509 certificates and records the uppercase hex SHA-1 of
	 * each encoded certificate, with its issuer, subject, validity dates, serial number and
	 * version. A failure on one certificate is logged and skipped, and an unknown package gives an
	 * empty list.
	 */
	@SuppressLint("DefaultLocale")
	private List<CertDetails> getSignatureDetails(ApplicationInfo applicationInfo, boolean isTemporary) {

		List<CertDetails> certDetails = new ArrayList<>();
		try {
			
			PackageInfo packageInfo;
			if (isTemporary) {
				packageInfo = packageManager.getPackageArchiveInfo(applicationInfo.publicSourceDir, PackageManager.GET_SIGNATURES);
			} else {
				packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_SIGNATURES);
			}

			if (packageInfo.signatures != null) {

				for (Signature signature : packageInfo.signatures) {

					byte[] signatureBytes = signature.toByteArray();

					ByteArrayInputStream is = new ByteArrayInputStream(signatureBytes);

					CertificateFactory cf = null;
					try {
						cf = CertificateFactory.getInstance("X509");
					} catch (CertificateException e) {
						LogServices.error("could not obtain certificate fingerpring for app: " + applicationInfo.packageName, e);

					}

					List<X509Certificate> list = Collections.emptyList();
					try {
						list = (List<X509Certificate>) cf.generateCertificates(is);
					} catch (CertificateException e) {
						LogServices.error("could not obtain certificate fingerpring for app: " + applicationInfo.packageName, e);

					}

					for (X509Certificate x509Certificate : list) {
						byte[] publicKey;
						try {
							publicKey = MessageDigest.getInstance("SHA1").digest(x509Certificate.getEncoded());

							StringBuffer hexString = new StringBuffer();
							for (int i = 0; i < publicKey.length; i++) {
								// Adding 0x100 forces three hex digits, and dropping the first
								// leaves two. For example, byte 0x0A gives 10 + 256 = 266, which
								// is "10a", then "0a".
								String appendString = Integer.toString((0xFF & publicKey[i]) + 0x100, 16).substring(1);
								if (appendString.length() == 1)
									hexString.append("0");
								hexString.append(appendString);
							}

							CertDetails details = new CertDetails(hexString.toString().toUpperCase(),
									x509Certificate.getIssuerDN().toString(), x509Certificate.getSubjectDN().toString(),
									x509Certificate.getNotBefore(), x509Certificate.getNotAfter(),
									x509Certificate.getSerialNumber().toString(), x509Certificate.getVersion());

							certDetails.add(details);

						} catch (NoSuchAlgorithmException e1) {
							LogServices.error("could not obtain certificate fingerpring for app: " + applicationInfo.packageName, e1);

						} catch (CertificateEncodingException e) {
							LogServices.error("could not obtain certificate fingerpring for app: " + applicationInfo.packageName, e);

						}

					}
				}
			}

		} catch (NameNotFoundException e1) {
			LogServices.error("could not obtain certificate fingerpring for app: " + applicationInfo.packageName, e1);

		}

		return certDetails;
	}

	/**
	 * Returns null when the path has no text; otherwise it returns whatever appFilter computes for
	 * the file.
	 */
	public String computeApkSha(String asource) {
		String fileSha = null;
		if (appFilter.hasText(asource)) {
			File file = new File(asource);
			fileSha = appFilter.fileSha256(file);
			// let other threads run between hashing files
			Thread.yield();
		}
		return fileSha;
	}

	/**
	 * When the file is missing, a "-1.apk" path is switched to "-2.apk" or the reverse. For
	 * example, a missing /data/app/pkg-1.apk becomes /data/app/pkg-2.apk. The new path is not
	 * checked for existence, and every occurrence of the pattern is replaced.
	 */
	public String resolveApkPath(String asource) {
		String path = asource;
		if (appFilter.hasText(asource)) {
			File file = new File(asource);
			if (file.exists()) {
				// nothing
			} else if (asource.contains("-1.apk")) {
				path = asource.replace("-1.apk", "-2.apk");
			} else if (asource.contains("-2.apk")) {
				path = asource.replace("-2.apk", "-1.apk");
			}
		}
		return path;
	}

	/**
	 * Returns 0 when the package is not found.
	 */
	private long getFirstInstallTime(ApplicationInfo applicationInfo) {
		try {
			android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);
			return packageInfo.firstInstallTime;
		} catch (NameNotFoundException e) {
			LogServices.warning("Package not found, setting default install time");
		}
		return 0;
	}

	/**
	 * Only the first element is checked; a null name there discards the whole list as malformed.
	 */
	private List<OnlyWifiAppInfo> validateApkList(List<OnlyWifiAppInfo> apkListFromJson) {
		if (apkListFromJson.size() > 0 && apkListFromJson.get(0).getName() == null) {
			LogServices.warning("Json is malformed");
			apkListFromJson = new LinkedList<OnlyWifiAppInfo>();
		}
		return apkListFromJson;
	}

	/**
	 * Deletes the temporary copies of apps not named in requiredAppIDs. Equal sizes are taken to
	 * mean nothing to remove, without comparing contents. For example, 5 apps with 3 required IDs
	 * leave 2 apps whose copies are removed.
	 */
	public void removeTempApkFiles(List<OnlyWifiAppInfo> apps, Collection<String> requiredAppIDs) {
		LogServices.info("AppList#removeTempApkFiles sent: " + apps.size() + " required: " + requiredAppIDs.size());
		if (apps.size() == requiredAppIDs.size()) {
			LogServices.info("AppList#removeTempApkFiles same list, nothing to remove");
		} else {
			List<OnlyWifiAppInfo> ourDiffApps = new LinkedList<OnlyWifiAppInfo>(apps);
			for (String curId : requiredAppIDs) {
				OnlyWifiAppInfo curInfo = (OnlyWifiAppInfo) CollectionUtils.find(ourDiffApps, new AppIdPredicate(this, curId));
				if (curInfo != null) {
					ourDiffApps.remove(curInfo);
				} else {
					LogServices.warning("AppList#removeTempApkFiles should not happen app was not found for id: " + curId);
				}
			}
			LogServices.info("AppList#removeTempApkFiles does " + apps.size() + " - " + requiredAppIDs.size() + " = " + ourDiffApps.size());
			for (OnlyWifiAppInfo curInfo : ourDiffApps) {
				removeTempIfExist(curInfo);
			}
		}
	}

	/**
	 * The matching record is dropped and the temp list is rewritten whatever delete returns; with
	 * no match nothing changes.
	 */
	public synchronized void removeTempIfExist(AppBasicInfo appInfo) {
		List<OnlyWifiAppInfo> appList = loadTempApkList();
		AppBasicInfoMatcher matcher = new AppBasicInfoMatcher(this, appInfo);
		OnlyWifiAppInfo curInfo = (OnlyWifiAppInfo) CollectionUtils.find(appList, matcher);
		if (curInfo != null) {
			String apkLocation = curInfo.getApkLocation();
			if (appFilter.hasText(apkLocation)) {
				File curFile = new File(apkLocation);
				curFile.delete();
			}
			appList.remove(curInfo);
			try {
				storeTemporaryApkList(appList);
			} catch (IOException e) {
				LogServices.error("AppList#removeTempIfExist", e);
			}
		}
	}

	/**
	 * Prefers a temporary copy that still exists on disk. Otherwise it falls back to the record's
	 * own location, passed through resolveApkPath.
	 */
	public String getApkLocationOrTemp(AppBasicInfo appInfo) {
		String apkLocation;
		List<OnlyWifiAppInfo> appList = loadTempApkList();
		AppBasicInfoMatcher matcher = new AppBasicInfoMatcher(this, appInfo);
		OnlyWifiAppInfo curInfo = (OnlyWifiAppInfo) CollectionUtils.find(appList, matcher);
		if (curInfo != null) {
			apkLocation = curInfo.getApkLocation();
			if (appFilter.hasText(apkLocation) && new File(apkLocation).exists()) {
				LogServices.info("AppList#getApkLocation found temporary file in: " + apkLocation);
				return apkLocation;
			}
		}
		LogServices.info("AppList#getApkLocation not found temporary file so will use default: " + appInfo.getApkLocation());
		apkLocation = resolveApkPath(appInfo.getApkLocation());
		return apkLocation;
	}

	/**
	 * Copies to the temp directory each given app that is found neither in apk_list.json nor in
	 * the temp list. Apps found in apk_list.json are skipped. The temp list is rewritten at the
	 * end even when nothing was added.
	 */
	public synchronized void storeTempApkFiles(List<OnlyWifiAppInfo> apps) throws FileNotFoundException, UnsupportedEncodingException {
		LogServices.info("AppList#storeTempApkFiles going through " + apps.size() + " apps");
		List<OnlyWifiAppInfo> allApps = loadApkList();
		OnlyWifiAppInfo curInfo;
		List<OnlyWifiAppInfo> existingApps = loadTempApkList();
		for (OnlyWifiAppInfo curApp : apps) {
			AppBasicInfoMatcher matcher = new AppBasicInfoMatcher(this, curApp);
			curInfo = (OnlyWifiAppInfo) CollectionUtils.find(allApps, matcher);
			if (curInfo == null) {
				curInfo = (OnlyWifiAppInfo) CollectionUtils.find(existingApps, matcher);
				if (curInfo != null) {
					LogServices.verbose("AppList#storeTempApkFiles already saved!  " + curApp.getPackageName());
					continue;
				}
				OnlyWifiAppInfo tempInfo = addTemporaryApkRecord(curApp);
				if (tempInfo != null) {
					LogServices.info("AppList#storeTempApkFiles not found, new record created: " + tempInfo.toString());
					existingApps.add(tempInfo);
				} else {
					LogServices.warning("AppList#storeTempApkFiles not able to handle " + curApp.toString());
				}
			}
		}
		LogServices.verbose("AppList#storeTempApkFiles storing list with: " + existingApps.size() + " records");
		storeTemporaryApkList(existingApps);
	}

	/**
	 * The temp record carries an empty hash and installer, zero install time and size, and null
	 * certificates; its flag is set from system-package status only.
	 */
	private OnlyWifiAppInfo addTemporaryApkRecord(OnlyWifiAppInfo curApp) {
		LogServices.verbose("AppList#addTemporaryApkRecord add record for: " + curApp.toString());
		OnlyWifiAppInfo appInfo = null;
		File copiedFile = copyApkToTemp(curApp);
		if (copiedFile != null) {
			LogServices.info("AppList#addTemporaryApkRecord copied to " + copiedFile);
			appInfo = new OnlyWifiAppInfo(curApp.getName(), curApp.getVersion(), "", curApp.getPackageName(), copiedFile, "", 
					appFilter.isSystemPackage(curApp.getPackageName()), 0L, 0L, null, curApp.getUid());
		} else {
			LogServices.warning("AppList#addTemporaryApkRecord not able to handle " + curApp.toString());
		}
		return appInfo;
	}

	private File copyApkToTemp(OnlyWifiAppInfo curApp) {
		LogServices.info("AppList#copyApkToTemp appInfo: " + curApp.toString());
		String apkLocation = curApp.getApkLocation();
		if (appFilter.hasText(apkLocation)) {
			File curFile = new File(apkLocation);
			// The copy is attempted when the file is readable or merely exists; a failed copy is
			// logged and returns null.
			if (curFile.canRead() || curFile.exists()) {
				try {
					File newFile = new File(getTempDir() + curFile.getName());
					// Commons IO creates the temp directory when it is missing.
					FileUtils.copyFile(curFile, newFile);
					return newFile;
				} catch (IOException e) {
					LogServices.error("AppList#copyApkToTemp", e);
				}
			}
		}
		return null;
	}

	private String getTempDir() {
		// The trailing separator lets callers append a file name directly.
		return prefs.getFilesDirectory() + File.separator + "temp_dir" + File.separator;
	}

	private List<OnlyWifiAppInfo> loadTempApkList() {
		return readListFromPrefs("temp_apk_list.json");
	}

	private void storeTemporaryApkList(List<OnlyWifiAppInfo> appList) throws FileNotFoundException, UnsupportedEncodingException {
		LogServices.info("AppList#storeTemporaryApkList size: " + appList.size());
		String jsonList = gson.toJson(appList);
		prefs.writeFile("temp_apk_list.json", jsonList);
	}

	/**
	 * Only the change DAO is refreshed; none of the JSON scan result files is read here.
	 */
	public void reloadScanResult() {
		changeModelDao.refresh();
	}

}
