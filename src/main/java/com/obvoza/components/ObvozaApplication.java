/*
 * Sets up the app's Application object. It gets its dependencies either through RoboGuice field
 * injection or through a constructor that receives them all, then installs MultiDex, starts
 * Crashlytics and the ActiveAndroid database, and hooks into BackgroundManager for foreground and
 * background events. On each start after the first run, onCreate compares the stored device
 * version with the installed application version. If they differ, a one-time upgrade sequence of
 * downloads, schedules and resets runs; if not, components restart when a device configuration is
 * stored. The stored version in AppPrefs is read by initActiveAndroid, isVersionChanged and
 * runUpgradeFlow, and only runUpgradeFlow writes it, so the order of those calls in onCreate
 * matters.
 */
package com.obvoza.components;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.common.PermissionsUtils;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.featureflag.FeatureFlagHandler;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.push.PushRegistrationManager;
import com.obvoza.common.util.BackgroundManager;
import com.obvoza.common.util.BackgroundManager.AppStateListener;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.DeviceConfigurationManager;
import com.obvoza.components.notifications.MalwareNotificationHelper;
import com.obvoza.components.notifications.UpgradeVerionNotificationHelper;
import com.obvoza.components.notifications.OnboardingNotificationHelper;
import com.obvoza.components.services.ExecuteTaskService;
import com.obvoza.dao.DevicePropertyModelDao;
import com.obvoza.dao.RetryMsgDao;
import com.obvoza.dao.ScannedAppsModelDao;
import com.obvoza.dbmigration.DBMigrationExecutor;
import com.obvoza.device_detection.MmsManager;
import com.obvoza.device_detection.root.RootDetector;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.model.AppChangeModel;
import com.obvoza.model.AppThreatFactorsModel;
import com.obvoza.model.ArpRecordModel;
import com.obvoza.model.BasicThreat;
import com.obvoza.model.DeviceDetectedAttributeModel;
import com.obvoza.model.DevicePropertyModel;
import com.obvoza.model.EventMsg;
import com.obvoza.model.MalwareModel;
import com.obvoza.model.PolicyActionParamModel;
import com.obvoza.model.PolicyApplicationModel;
import com.obvoza.model.PolicyDescriptionModel;
import com.obvoza.model.PolicyMitigationModel;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.SMSMessagesModel;
import com.obvoza.model.ScannedAppsModel;
import com.obvoza.model.ThreatFactorDescriptionModel;
import com.obvoza.model.URLThreatFactorsModel;
import com.obvoza.model.serializers.ActionParamsTypeSerializer;
import com.obvoza.model.serializers.RiskLevelTypeSerializer;
import com.obvoza.model.serializers.StringsListTypeSerializer;
import com.obvoza.model.serializers.ThreatActionsListTypeSerializer;
import com.obvoza.policy.AttributesManager;
import com.obvoza.policy.DescriptionsManager;
import com.obvoza.policy.ODDManager;
import com.obvoza.policy.PolicyManager;
import com.obvoza.retry_msg.EventMsgManager;
import com.obvoza.retry_msg.RetrySendMsgManager;
import com.obvoza.retry_msg.impl.DeviceConfigurationRetrySendMsgHandler;
import com.obvoza.server.LocalServer;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.sms.SMSObserverManager;
import com.obvoza.status_update.ConnectivityUpdateManager;
import com.obvoza.tunneling.AppRestartManager;

import io.fabric.sdk.android.Fabric;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import roboguice.RoboGuice;

/**
 * Also acts as its own BackgroundManager listener, registered in registerBackgroundCallbacks and
 * unregistered in onTerminate.
 */
@TargetApi(14)

public class ObvozaApplication extends BaseApplication implements AppStateListener {

    /**
     * Simple class name, passed as the caller tag to runDeviceConfiguration and scheduleRetryNow
     * after an upgrade.
     */
    private static final String TAG = ObvozaApplication.class.getSimpleName();
    /**
     * Static application context, assigned in onCreate from getApplicationContext.
     */
    private static Context appContext = null;
    @Inject
    PermissionsUtils mPermissionsUtils;
    @Inject
    OnboardingNotificationHelper mAppPendingNotificationHelper;
    @Inject
    DeviceConfigurationManager mDeviceConfigurationManager;
    @Inject
    ScannedAppsModelDao mScannedAppsModelDao;
    boolean diInjected = false;
    /**
     * When true, onCreate skips initOdd and initCrashlytics does nothing.
     */
    boolean testMode = false;
    /**
     * Context used for RoboGuice injection and push registration; the protected constructor may
     * supply it, otherwise onCreate falls back to the application context.
     */
    private Context baseContext = null;
    @Inject
    RotatingLogsManager _logsManager;
    @Inject
    DeviceNetworkHelper _utils;
    @Inject
    VpnUtils _vpnUtils;
    @Inject
    AppPrefs _persistance;
    @Inject
    VPNSettingsProvider _settingsProvider;
    @Inject
    ConnectivityUpdateManager _updater;
    @Inject
    DeviceInfoScheduler _deviceInfoManager;
    @Inject
    LocalServer _localServerService;
    @Inject
    MalwareDetection _malwareDetection;
    @Inject
    MalwareNotificationHelper _notificationHelper;
    @Inject
    AlarmManager _alarmManager;
    @Inject
    UpgradeVerionNotificationHelper _upgardeNotificationHelper;
    @Inject
    PushRegistrationManager mPushRegistrationManager;
    @Inject
    DevicePropertyModelDao _devicePropertyModelDao;
    @Inject
    CommonUtils _commonUtils;
    @Inject
    DeviceConfigurationRetrySendMsgHandler _configurationRetrySendMsgHandler;
    @Inject
    RetryMsgDao _retryMsgDao;
    @Inject
    RetrySendMsgManager _retrySendMsgManager;
    @Inject
    EventMsgManager mEventMsgManager;
    @Inject
    MmsManager mMmsManager;
    @Inject
    AppRestartManager mAppRestartManager;
    @Inject
    DescriptionsManager mDescriptionsManager;
    @Inject
    PolicyManager mPolicyManager;
    @Inject
    RootDetector mRootDetector;
    @Inject
    AttributesManager mAttributesManager;
    @Inject
    SMSObserverManager mSMSObserverManager;
    @Inject
    BackgroundManager mBackgroundManager;
    @Inject
    DBMigrationExecutor mDBMigrationExecutor;
    @Inject
    FeatureFlagHandler mFeatureFlagHandler;
    @Inject
    ODDManager mODDManager;

    /**
     * Public no-argument constructor that Android uses to instantiate the Application; it leaves
     * diInjected false, so onCreate performs field injection.
     */
    public ObvozaApplication() {

    }

    /**
     * Takes every collaborator directly and sets diInjected, so onCreate skips RoboGuice; the
     * context given here becomes baseContext instead of the application context.
     */
    protected ObvozaApplication(RotatingLogsManager logsManager,
                                DeviceNetworkHelper deviceNetworkHelper,
                                VpnUtils vpnUtils, AppPrefs appPrefs,
                                VPNSettingsProvider settingsProvider, AppListManager appListManager,
                                ConnectivityUpdateManager connectivityUpdateManager,
                                DeviceInfoScheduler deviceInfoScheduler, Context context,
                                LocalServer localServerService,
                                MalwareDetection malwareDetection,
                                MalwareNotificationHelper notificationHelper,
                                AlarmManager alarmManager,
                                UpgradeVerionNotificationHelper upgradeVerionNotificationHelper,
                                PushRegistrationManager pushRegistrationManager,
                                DevicePropertyModelDao devicePropertyModelDao,
                                CommonUtils commonUtils,
                                DeviceConfigurationRetrySendMsgHandler configurationRetrySendMsgHandler,
                                RetryMsgDao retryMsgDao, RetrySendMsgManager retrySendMsgHelper,
                                EventMsgManager eventMsgManager, MmsManager mmsManager,
                                AppRestartManager appRestartManager,
                                DescriptionsManager descriptionsManager,
                                PolicyManager policyManager, RootDetector rootDetector,
                                AttributesManager attributesManager,
                                SMSObserverManager smsObserverManager,
                                BackgroundManager backgroundManager,
                                DBMigrationExecutor dbMigrationExecutor,
                                FeatureFlagHandler featureFlagHandler,
                                ODDManager oddManager) {
        _logsManager = logsManager;
        _utils = deviceNetworkHelper;
        _vpnUtils = vpnUtils;

        _persistance = appPrefs;
        _settingsProvider = settingsProvider;
        _updater = connectivityUpdateManager;

        _deviceInfoManager = deviceInfoScheduler;
        baseContext = context;

        _localServerService = localServerService;
        diInjected = true;

        _malwareDetection = malwareDetection;
        _notificationHelper = notificationHelper;
        _alarmManager = alarmManager;
        _upgardeNotificationHelper = upgradeVerionNotificationHelper;
        mPushRegistrationManager = pushRegistrationManager;
        _devicePropertyModelDao = devicePropertyModelDao;
        _commonUtils = commonUtils;
        _configurationRetrySendMsgHandler = configurationRetrySendMsgHandler;
        _retryMsgDao = retryMsgDao;
        _retrySendMsgManager = retrySendMsgHelper;
        mEventMsgManager = eventMsgManager;
        mMmsManager = mmsManager;
        mAppRestartManager = appRestartManager;
        mDescriptionsManager = descriptionsManager;
        mPolicyManager = policyManager;
        mRootDetector = rootDetector;
        mAttributesManager = attributesManager;
        mSMSObserverManager = smsObserverManager;
        mBackgroundManager = backgroundManager;
        mDBMigrationExecutor = dbMigrationExecutor;
        mFeatureFlagHandler = featureFlagHandler;
        mODDManager = oddManager;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (baseContext == null) {
            baseContext = getApplicationContext();
        }
        appContext = getApplicationContext();
        // Injection must finish before any step below, since initCrashlytics uses _utils,
        // initActiveAndroid uses _persistance and mDBMigrationExecutor, and
        // registerBackgroundCallbacks uses mBackgroundManager and mFeatureFlagHandler.
        if (!diInjected) {
            RoboGuice.injectMembers(baseContext, this);
        }
        initCrashlytics();
        // The database is initialized before runUpgradeFlow, whose fixScannedAppsTable deletes
        // rows through mScannedAppsModelDao; initActiveAndroid also reads the stored version
        // before runUpgradeFlow overwrites it, so both see the same version change.
        initActiveAndroid();
        registerBackgroundCallbacks();
        LogServices.info("[ObvozaApplication] in Obvoza App onCreate()");
        _utils.onApplicationCreate();
        if (!testMode) {
            // ODD initialization is skipped in testMode; on an upgrade start, runUpgradeFlow also
            // downloads ODD data later in this method.
            mODDManager.initOdd();
        }
        // On the first run nothing else happens here; push registration, upgrade handling and the
        // SMS observer refresh occur only on later starts.
        if (!_persistance.isFirstRun()) {
            LogServices.info("[ObvozaApplication] Obvoza App was started and VPN is not connected - restarting it.");
            // Push registration uses baseContext, which is the constructor-supplied context when
            // one was given.
            mPushRegistrationManager.register(baseContext);
            // A version change runs the upgrade sequence, which starts protection and downloads
            // itself, so the restart branch is skipped; for example, stored "2.66.0" and installed
            // "2.67.1" take the upgrade path, while both "2.67.1" restart components only if a
            // device configuration is stored.
            if (runUpgradeFlow()) {
                // nothing more to do after an upgrade
            } else {
                if (_persistance.hasDeviceConfiguration()) {
                    LogServices.info("[ObvozaApplication] Restarting components");
                    mAppRestartManager.restart();
                }
            }

            // validate sms observer registration
            mSMSObserverManager.refreshRegistration();
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only logs the event; nothing is released here.
        LogServices.info("[ObvozaApplication] on low memory");
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Set only when MultiDex.install fails and the Robolectric class can be loaded.
        boolean robolectricTest = false;

        super.attachBaseContext(context);

        try {
            // MultiDex is installed in attachBaseContext so it is in place before onCreate and
            // before classes from secondary dex files are loaded.
            MultiDex.install(this);
        } catch (RuntimeException ex) {
            try {
                // Loading the class by name detects a Robolectric run; a missing class throws
                // ClassNotFoundException and leaves the flag false.
                if (Class.forName("org.robolectric.Robolectric") != null) {
                    robolectricTest = true;
                }
            } catch (ClassNotFoundException cenfe) {
                //Robolectric is not available
            }

            // Outside Robolectric the failure is logged and rethrown, stopping application
            // startup; under Robolectric it is swallowed.
            if (!robolectricTest) {
                LogServices.error("Failed to install multidex", ex);

                throw ex;
            }
        }
    }

    private void initActiveAndroid() {
        try {
            // Each persisted model class and each custom column serializer is listed explicitly on
            // the builder, so new model or serializer types belong in these lists alongside the
            // existing ones.
            Configuration configuration = new Configuration.Builder(this)
                    .addModelClasses(ScannedAppsModel.class,
                            DevicePropertyModel.class,
                            RetryMsg.class,
                            EventMsg.class,
                            AppChangeModel.class,
                            BasicThreat.class,
                            MalwareModel.class,
                            ThreatFactorDescriptionModel.class,
                            PolicyDescriptionModel.class,
                            PolicyMitigationModel.class,
                            PolicyApplicationModel.class,
                            DeviceDetectedAttributeModel.class,
                            SMSMessagesModel.class,
                            URLThreatFactorsModel.class,
                            PolicyActionParamModel.class,
                            AppThreatFactorsModel.class,
                            ArpRecordModel.class)
                    .addTypeSerializers(RiskLevelTypeSerializer.class, ThreatActionsListTypeSerializer.class,
                            ActionParamsTypeSerializer.class, StringsListTypeSerializer.class)
                    .create();

            ActiveAndroid.initialize(configuration);

            // Migrations run only on a non-first start whose version differs from the stored one;
            // the stored value is still the old version here because runUpgradeFlow updates it
            // later in onCreate.
            if (!_persistance.isFirstRun() && isVersionChanged()) {
                LogServices.info("Our app was upgraded, we need to run db migrations");
                mDBMigrationExecutor.migrate();
            }
        } catch (Exception e) {
            LogServices.error("Failed to init active android", e);
            // initCrashlytics runs earlier in onCreate, so outside testMode Fabric is already
            // started when this line is reached.
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, so this cleanup does not
     * run on real devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            // Failures while closing the database are ignored so that the listener below is still
            // unregistered.
            ActiveAndroid.dispose();
        } catch (Exception e) {
            // ignored
        }
        mBackgroundManager.unregisterListener(this);
    }

    /**
     * Compares only the part before the first slash: stored "2.66.0/120" and installed
     * "2.67.1/130" reduce to "2.66.0" and "2.67.1" and return true, while "2.67.1/130" against
     * "2.67.1/131" returns false.
     */
    private boolean isVersionChanged() {
        String oldAppVersionStr = _persistance.getDeviceVersion().split("/")[0];
        String newVersion = _commonUtils.getApplicationVersion().split("/")[0];
        LogServices.info("old app version " + oldAppVersionStr + ", new app version " +
                newVersion);

        if (!newVersion.equals(oldAppVersionStr)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same pre-slash comparison as isVersionChanged; when the versions differ it runs the
     * whole sequence and returns true so onCreate skips the component restart, otherwise it
     * returns false with no side effects.
     */
    private boolean runUpgradeFlow() {
        String oldVersion = _persistance.getDeviceVersion().split("/")[0];
        String newVersion = _commonUtils.getApplicationVersion().split("/")[0];

        if (!newVersion.equals(oldVersion)) {
            LogServices.info("ObvozaApplication#upgradeFlow from " + oldVersion + " to " + newVersion);

            // Runs first, so the scanned apps table is cleared before any later upgrade step.
            fixScannedAppsTable(oldVersion, newVersion);

            DefaultArtifactVersion oldVersionModel = new DefaultArtifactVersion(oldVersion);

            // all upgrades below
            _persistance.setOnboardingScreenDisplayed(true);

            resetPersistenceFlags();

            _malwareDetection.loadMalwareList();

            mMmsManager.disableMmsComponents();

            scheduleExecuteTask();


            LogServices.verbose("Starting properties list after upgrade");
            _deviceInfoManager.forceDeviceProperties(1);

            // cancel old upgrade to notification
            _upgardeNotificationHelper.cancel();

            _updater.scheduleAppVersionUpload();

            // Only the pre-slash part is stored. From here on the stored version equals the
            // installed one, so later starts of the same version take the restart branch in
            // onCreate instead of this flow.
            _persistance.setDeviceVersion(newVersion);

            _notificationHelper.show();

            // A failure to record the mount info baseline is logged and does not stop the rest of
            // the upgrade.
            try {
                mRootDetector.recordMountInfoBaseline();
            } catch (Exception ex) {
                LogServices.error("Could not create mount info base line", ex);
            }

            _localServerService.startProtection();

            runDeviceConfigurationAfterUpgrade();

            mPolicyManager.downloadPolicy();

            // Resets the stored description timestamp to zero right before downloadDescriptions,
            // so that download begins from a zero last-modified value.
            _persistance.setDescriptionLastModified(0L);
            mDescriptionsManager.downloadDescriptions();
            mAttributesManager.startServerAttributes();
            mODDManager.downloadOdd();

            // The immediate downloads above are followed by daily schedules for policy,
            // descriptions, attributes and ODD, in the same order.
            mPolicyManager.scheduleDailyPolicyDownload();
            mDescriptionsManager.scheduleDailyDescriptions();
            mAttributesManager.scheduleDailyAttributes();
            mODDManager.scheduleDailyOddDownload();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes every scanned apps row only when moving onto a version starting with "2.67.1" from
     * one that does not: old "2.66.0" to new "2.67.1" deletes, while a stored version already
     * starting with "2.67.1" is left alone. Errors are logged and ignored.
     */
    private void fixScannedAppsTable(String oldVersion, String newVersion) {
        try {
            if (newVersion.startsWith("2.67.1") && !oldVersion.startsWith("2.67.1")) {
                LogServices.info("About to delete the entire scanned_apps table");

                mScannedAppsModelDao.deleteAll();

                LogServices.info("finished");
            }
        } catch (Exception e) {
            LogServices.error("Failed to fixScannedAppsTable", e);
        }
    }

    /**
     * Delegates to AppPrefs.migratePrefs and is called once per version change from
     * runUpgradeFlow.
     */
    private void resetPersistenceFlags() {
        _persistance.migratePrefs();
    }

    /**
     * Runs the device configuration, then asks for an immediate retry of queued event messages,
     * both tagged with TAG; any exception is logged so the remaining upgrade steps still run.
     */
    private void runDeviceConfigurationAfterUpgrade() {
        try {
            mDeviceConfigurationManager.runDeviceConfiguration(TAG);
            mEventMsgManager.scheduleRetryNow(TAG);
        } catch (Exception e) {
            LogServices.error("Could not run device configuration update after client upgrade", e);
        }
    }

    /**
     * Uses RTC with the current time, so the alarm is due immediately; being RTC rather than
     * RTC_WAKEUP, it does not wake a sleeping device.
     */
    private void scheduleExecuteTask() {
        _alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(),
                ExecuteTaskService.newPendingIntent(getApplicationContext()));
    }

    /**
     * Registers this Application with BackgroundManager and subscribes to its foreground and
     * background callbacks, then initializes the feature flag client; onTerminate undoes the
     * listener registration.
     */
    private void registerBackgroundCallbacks() {
        mBackgroundManager.registerApplication(this);
        mBackgroundManager.registerListener(this);
        mFeatureFlagHandler.initClient();
    }

    /**
     * Starts Fabric with Crashlytics and updates its user through _utils unless testMode is set; a
     * failure is logged and startup continues.
     */
    private void initCrashlytics() {
        if (!testMode) {
            try {
                Fabric.with(this, new Crashlytics());
                _utils.updateCrashlyticsUser();
            } catch (Exception e) {
                LogServices.error("Failed to init Utilities", e);
            }
        }
    }

    @Override
    public void onBecameForeground() {
        // Downloads descriptions on each return to the foreground, but only after the first run
        // and once a device configuration is stored.
        if (!_persistance.isFirstRun() && _persistance.hasDeviceConfiguration()) {
            mDescriptionsManager.downloadDescriptions();
        }
    }

    @Override
    public void onBecameBackground() {
        // Shows the onboarding notification only when the permission status equals 2; other status
        // values do nothing.
        if (mPermissionsUtils.getPermissionStatus() == 2) {
            mAppPendingNotificationHelper.show();
        }
    }
}
