/*
 * Turns queued app-scan messages into stored threat records and user alerts. Messages from the
 * event queue or the retry queue carry JSON app lists, which are parsed with a shared Gson
 * instance. Each app is then matched against the policy, then against cached threat factors, and
 * then against factors fetched from the server or, when offline, computed from the APK on the
 * device. The threats found go to processSignatures, which reconciles them with what
 * MalwareDetection already holds and then triggers the action engine, the alert popup and the
 * notification. Server, property and attribute results reach processSignatures through the public
 * on...Results callbacks, and the synchronized work methods run one at a time per handler
 * instance.
 */
package com.obvoza.retry_msg.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.obvoza.resources.StringRes;
import com.obvoza.app_manager.AndroidAppsWrapper;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.model.ScanType;
import com.obvoza.common.ScannedAppsUtils;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.analytics.FastAnalysisTracker;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.BackgroundManager;
import com.obvoza.common.util.FlavourUtils;
import com.obvoza.common.util.ODDUtils;
import com.obvoza.common.util.PolicyUtils;
import com.obvoza.components.activities.MainActivity;
import com.obvoza.components.notifications.MalwareNotificationHelper;
import com.obvoza.components.services.FastAnalysisService;
import com.obvoza.dao.DevicePropertyModelDao;
import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.malware.mitigation_actions.ThreatActionEngine;
import com.obvoza.model.DevicePropertyModel;
import com.obvoza.model.EventMsg;
import com.obvoza.model.RetryMsg;
import com.obvoza.model.policy.AppThreatFactors;
import com.obvoza.policy.PolicyApiHandler;
import com.obvoza.policy.utils.AppThreatFactorsUtils;
import com.obvoza.retry_msg.EventMsgHandler;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.status_update.IndicatorType;
import com.obvoza.status_update.WorkingIndicatorManager;
import com.obvoza.version.api.ThreatFactorsServerApiMethod;
import com.obvoza.version.api.ThreatListClientApiMethod;
import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.enums.ThreatType;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.dalsato.mobile_shared.model.PropertyInfo;
import com.dalsato.mobile_shared.version.DateGsonAdapter;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ThreatListRetrySendMsgHandler implements EventMsgHandler, RetryMsgHandler {

    /**
     * Used as the key when reading the per-app analyze types from preferences.
     */
    private static final String TAG = ThreatListRetrySendMsgHandler.class.getSimpleName();

    /**
     * Sets how much of the stored-threat list processSignatures compares. FULL compares every
     * stored threat of the type, so threats missing from the new list are removed.
     * ON_GIVEN_THREATS compares only stored threats whose ids appear in the new list, so all
     * others are left alone.
     */
    public interface ProcessingMode {
        int FULL = 0;
        int ON_GIVEN_THREATS = 1;
    }

    private final Context _appContext;

    VPNSettingsProvider _settingsProvider;

    DeviceNetworkHelper mUtils;
    ThreatListClientApiMethod _threatListClientApiMethod;
    MalwareDetection _malwareDetection;
    MalwareNotificationHelper _notificationHelper;
    VpnUtils _vpnUtils;
    AppListManager _appList;
    DevicePropertyModelDao _devicePropertyModelDao;
    AppPrefs _persistenceManager;
    ThreatActionEngine _threatActionEngine;
    ThreatFactorsServerApiMethod mThreatFactorsServerApiMethod;
    FastAnalysisTracker mFastAnalysisTracker;
    PolicyUtils mPolicyUtils;
    PolicyApiHandler mPolicyApiHandler;
    AppThreatFactorsUtils mAppThreatFactorsUtils;
    private final WorkingIndicatorManager mWorkingIndicatorManager;
    private final BackgroundManager mBackgroundManager;
    ScannedAppsUtils mScannedAppsUtils;
    private final ODDUtils mODDUtils;
    private final FlavourUtils mFlavourUtils;
    /**
     * Shared by all instances and built once in the static block, so dates in the app-list JSON
     * are read through DateGsonAdapter when parseAppList is called.
     */
    private static Gson gson = null;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateGsonAdapter());
        gson = builder.create();
    }

    /**
     * The constructor only stores its injected collaborators and starts no work.
     */
    @Inject
    public ThreatListRetrySendMsgHandler(Context context, VPNSettingsProvider settingsProvider,
                                         DeviceNetworkHelper mUtils, ThreatListClientApiMethod threatListClientApiMethod,
                                         MalwareDetection malwareDetection, MalwareNotificationHelper notificationHelper,
                                         VpnUtils vpnUtils, AppListManager appList, DevicePropertyModelDao devicePropertyModelDao,
                                         AppPrefs persistenceManager, ThreatActionEngine threatActionEngine,
                                         ThreatFactorsServerApiMethod mThreatFactorsServerApiMethod, FastAnalysisTracker mFastAnalysisTracker,
                                         PolicyUtils mPolicyUtils, PolicyApiHandler mPolicyApiHandler, AppThreatFactorsUtils mAppThreatFactorsUtils,
                                         WorkingIndicatorManager mWorkingIndicatorManager, BackgroundManager mBackgroundManager,
                                         ScannedAppsUtils mScannedAppsUtils, ODDUtils mODDUtils, FlavourUtils mFlavourUtils) {
        _appContext = context;
        _settingsProvider = settingsProvider;
        this.mUtils = mUtils;
        _threatListClientApiMethod = threatListClientApiMethod;
        _malwareDetection = malwareDetection;
        _notificationHelper = notificationHelper;
        _vpnUtils = vpnUtils;
        _appList = appList;
        _devicePropertyModelDao = devicePropertyModelDao;
        _persistenceManager = persistenceManager;
        _threatActionEngine = threatActionEngine;
        this.mThreatFactorsServerApiMethod = mThreatFactorsServerApiMethod;
        this.mFastAnalysisTracker = mFastAnalysisTracker;
        this.mPolicyUtils = mPolicyUtils;
        this.mPolicyApiHandler = mPolicyApiHandler;
        this.mAppThreatFactorsUtils = mAppThreatFactorsUtils;
        this.mWorkingIndicatorManager = mWorkingIndicatorManager;
        this.mBackgroundManager = mBackgroundManager;
        this.mScannedAppsUtils = mScannedAppsUtils;
        this.mODDUtils = mODDUtils;
        this.mFlavourUtils = mFlavourUtils;
    }

    /**
     * Entry point for the event queue. It delegates to handle, so the working indicator and the
     * last-scan time behave exactly as they do for retries.
     */
    public boolean handleMsg(EventMsg msg) throws ServerDownException, ServerNoResponseException {
        LogServices.info("Start handling threat list message from event messaging mechanism");
        return handle(msg.data);
    }

    /**
     * A single message takes the single path through handleMsg. Two or more messages are merged
     * into one scan. An empty list returns false without doing any work.
     */
    @Override
    public boolean handleMsgs(List<EventMsg> messages) throws ServerDownException, ServerNoResponseException {
        int messagesCount = messages.size();
        if (messagesCount == 1) {
            return handleMsg(messages.get(0));
        } else if (messagesCount > 1) {
            LogServices.info("Start handling aggregated Fast Analysis messages");
            StringBuilder installedAppsLog = new StringBuilder();
            List<OnlyWifiAppInfo> installedApps = new ArrayList<>();
            AndroidAppsWrapper androidAppsWrapper = new AndroidAppsWrapper(installedApps);
            for (EventMsg eventMessage : messages) {
                // Each message is expected to carry one installed app. A parse failure yields null
                // and that message is skipped, so the merged list can be shorter than the input.
                AndroidAppsWrapper appsWrapper = convertJsonToAndroidAppsWrapper(eventMessage.data);
                if (appsWrapper != null) {
                    OnlyWifiAppInfo appInfo = appsWrapper.getInstalledApp();
                    installedApps.add(appInfo);
                    // Each merged app is registered with the tracker before the scan;
                    // purgeOldTracks runs only after the scan succeeds.
                    mFastAnalysisTracker.trackAppAnalysis(appInfo.getPackageName());
                    installedAppsLog.append(appInfo.getAppID()).append(" ").append(appInfo.getName()).append(" ");
                }
            }

            try {
                LogServices.info("Prepared aggregated message with the following installed apps: " + installedAppsLog.toString());
                // Passing true marks the scan as aggregated, so processSignatures runs in
                // ON_GIVEN_THREATS mode and keeps the stored threats of apps outside this batch.
                updateMaliciousAttributesOnDevice(androidAppsWrapper, true);
                mFastAnalysisTracker.purgeOldTracks();
                return true;
            } catch (ServerDownException | ServerNoResponseException e) {
                LogServices.warning("Server is down. stop sending messages to server.  We will try later");
                throw e;
            } catch (Exception e) {
                LogServices.error("Got the following error when retry sending threat list message to server", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean handleMsg(RetryMsg msg) throws ServerDownException, ServerNoResponseException {
        LogServices.info("Start handling threat list message from retry mechanism");
        return handle(msg.payload);
    }

    private boolean handle(String data) throws ServerDownException, ServerNoResponseException {
        // Unlike the aggregated path, this one shows the AnalyzeApps working indicator while the
        // scan runs.
        try {
            mWorkingIndicatorManager.startIndicator(IndicatorType.AnalyzeApps, _appContext.getString(StringRes.analyzing_apps));
            updateMaliciousAttributesOnDevice(data);
            mFastAnalysisTracker.purgeOldTracks();
            return true;
        } catch (ServerDownException | ServerNoResponseException e) {
            LogServices.warning("Server is down. stop sending messages to server.  We will try later");
            throw e;
        } catch (Exception e) {
            LogServices.error("Got the following error when retry sending threat list message to server", e);
            return false;
        } finally {
            // Runs on success and on failure alike, so the last scan time moves forward even when
            // the server is down, and the indicator is always stopped.
            _persistenceManager.setLastAppScanTime(new Date().getTime());
            mWorkingIndicatorManager.stopIndicator(IndicatorType.AnalyzeApps);
        }
    }

    private synchronized void updateMaliciousAttributesOnDevice(String data) throws FileNotFoundException, UnsupportedEncodingException {
        // An empty payload is logged but not treated as a failure. handle still returns true, so
        // the message counts as processed.
        if (StringUtils.isEmpty(data)) {
            LogServices.error("Got threat list message in retry mechanism with empty app list");
            return;
        }
        AndroidAppsWrapper appsWrapper = convertJsonToAndroidAppsWrapper(data);
        // A payload that fails to parse also ends here with no scan, and handle still reports
        // success.
        if (appsWrapper != null) {
            updateMaliciousAttributesOnDevice(appsWrapper, false);
        }

    }

    /**
     * Runs a tiered lookup for one batch of apps. appsOnDeviceMap holds the apps that still have
     * no verdict, and each tier removes the apps it resolved, so the next tier sees only what is
     * left. threatsFromPolicy collects the threats found by every tier, and appAnalyzeTypeMap
     * records how each app was judged.
     */
    private synchronized void updateMaliciousAttributesOnDevice(AndroidAppsWrapper androidAppsWrapper, boolean isHandlingAggregated) throws FileNotFoundException, UnsupportedEncodingException {
        LogServices.verbose("<==== updateMaliciousAttributesOnDevice ====>");
        List<String> appIds = new ArrayList<>();
        List<AppThreatFactorsDetails> threatFactorsDetails = new ArrayList<>();
        List<BasicThreatModel> threatsFromPolicy = new ArrayList<>();
        // isSingleApp skips the cache tier and later selects ON_GIVEN_THREATS. useCachedAppIds
        // decides whether cache hits get a recorded scan type.
        boolean isSingleApp = false;
        boolean useCachedAppIds = false;
        Map<String, ScanType> appAnalyzeTypeMap = new HashMap<>();

        List<OnlyWifiAppInfo> installedApps;
        // A wrapper that carries a single installed app takes precedence, and its app list is then
        // ignored.
        if (androidAppsWrapper.getInstalledApp() == null) {
            //we don't have a single app, so use the full app list
            installedApps = androidAppsWrapper.getAppList();
        } else {
            //else we have a single app and not all apps in get apps list
            installedApps = new ArrayList<>();
            installedApps.add(androidAppsWrapper.getInstalledApp());
            isSingleApp = true;
            LogServices.info("isSingleApp scan");
        }

        // The map is keyed by app id, so duplicate ids collapse to the last app while
        // installedApps keeps them all.
        Map<String, OnlyWifiAppInfo> appsOnDeviceMap = getAppsOnDeviceMapWithTracking(installedApps);
        LogServices.info(String.format("Got %s apps", installedApps.size()));

        // Policy matches are appended to threatsFromPolicy. Their apps are dropped from the map
        // below and tagged POLICY, so no factor lookup is made for them.
        mPolicyUtils.checkInPolicy(installedApps, threatsFromPolicy);
        LogServices.info(String.format("found in policy: %s threats of for %s apps", threatsFromPolicy.size(), installedApps.size()));

        for (BasicThreatModel threat : threatsFromPolicy) {
            String appId = threat.getThreatId();
            appsOnDeviceMap.remove(appId);
            appAnalyzeTypeMap.put(appId, ScanType.POLICY);
        }

        try {
            // The cache tier runs only for full or aggregated lists. A single app always goes
            // straight to the server or to local analysis.
            if (!isSingleApp) {
                int scannedAppsCount = mScannedAppsUtils.getScannedAppsCount();
                // With 10 or fewer scanned apps, cache hits also get their cached state recorded
                // as a scan type. With a count of 11, for example, cache hits are kept out of
                // appAnalyzeTypeMap.
                useCachedAppIds = scannedAppsCount <= 10;
                LogServices.info("useCachedAppIds: " + useCachedAppIds);

                Map<String, AppThreatFactors> cachedFactorsMap = mAppThreatFactorsUtils.loadCachedFactors();
                AppThreatFactors appFactor;
                // Replaces the empty list created above, so from here it collects only cache hits.
                threatFactorsDetails = new ArrayList<>();
                LogServices.info(String.format("Trying to get cached TF for %s apps, cache size: %s", appsOnDeviceMap.size(), cachedFactorsMap.size()));
                Map<String, ScanType> analyzeTypeMap = _persistenceManager.getAppAnalyzeTypeMap(TAG);
                // Iterates installedApps rather than the map, so apps already matched by the
                // policy can still pick up cached factors here.
                for (OnlyWifiAppInfo app : installedApps) {
                    String appId = app.getAppID();
                    // A cached entry is ignored when the app's stored analyze type is FAST or
                    // PROCESSED, which sends that app on to the server tier.
                    if (cachedFactorsMap.containsKey(appId) && !shouldSkipCache(analyzeTypeMap, appId)) {
                        appFactor = cachedFactorsMap.get(appId);
                        threatFactorsDetails.add(appFactor.toAppThreatFactorsDetails());
                        if (useCachedAppIds) {
                            ScanType type = ScanType.convertToType(appFactor.getState());
                            appAnalyzeTypeMap.put(appId, type);
                        }
                    }
                }

                if (CollectionUtils.isNotEmpty(threatFactorsDetails)) {
                    mPolicyUtils.checkThreatFactors(threatFactorsDetails, appsOnDeviceMap, threatsFromPolicy);

                    // Only apps whose cached details carry at least one factor are resolved. A
                    // cached entry with an empty factor array leaves the app for the server tier.
                    for (AppThreatFactorsDetails info : threatFactorsDetails) {
                        if (ArrayUtils.isNotEmpty(info.getThreatFactors())) {
                            String appId = info.getHash();
                            appsOnDeviceMap.remove(appId);
                        }
                    }

                    LogServices.info(String.format("After cache TF: %s threats, %s apps left", threatsFromPolicy.size(), appsOnDeviceMap.size()));
                }
            }

            // Everything still in the map goes to the next tier, whether it was never cached or
            // was cached without factors.
            for (Map.Entry<String, OnlyWifiAppInfo> entry : appsOnDeviceMap.entrySet()) {
                appIds.add(entry.getKey());
            }

            LogServices.verbose(String.format("Trying to get server TF for %s apps", appsOnDeviceMap.size()));
            if (CollectionUtils.isNotEmpty(appIds)) {
                LogServices.verbose(String.format("Calling get TF for %s apps", appIds.size()));
                // The result of this check also decides, further down, whether results are cached
                // and whether the sync service is started.
                boolean hasInternet = mUtils.checkInternetAccess(false);
                if (hasInternet) {
                    // The server response replaces the cache hits, so the checks below see only
                    // the apps fetched now.
                    threatFactorsDetails = mPolicyApiHandler.getThreatFactors(appIds);
                    if (isSingleApp) {
                        // This is reached only when appIds is non-empty, and a single-app scan has
                        // at most one id, so get(0) is that app.
                        OnlyWifiAppInfo onlyWifiAppInfo = appsOnDeviceMap.get(appIds.get(0));
                        mFastAnalysisTracker.reportGetThreatFactors(onlyWifiAppInfo.getPackageName());
                    }
                } else {
                    // The cached entries collected above were already checked against the policy.
                    threatFactorsDetails = new ArrayList<>();
                    // When offline, each remaining APK is analyzed locally. Only apps with at
                    // least one factor get a details entry, so clean apps produce nothing and stay
                    // in the map.
                    for (String appId : appIds) {
                        final OnlyWifiAppInfo appInfo = appsOnDeviceMap.get(appId);
                        StringBuilder analysisLog = new StringBuilder();
                        HashSet<String> threatFactorsSet = new HashSet<>();
                        mODDUtils.analyzeApk(appInfo.getApkLocation(), threatFactorsSet, analysisLog);
                        String[] threatFactors = threatFactorsSet.toArray(new String[threatFactorsSet.size()]);
                        if (CollectionUtils.isNotEmpty(threatFactorsSet)) {
                            AppThreatFactorsDetails appThreatFactorsDetails = new AppThreatFactorsDetails(appId);
                            appThreatFactorsDetails.setThreatFactors(threatFactors);
                            threatFactorsDetails.add(appThreatFactorsDetails);
                        }
                    }
                }

                if (CollectionUtils.isNotEmpty(threatFactorsDetails)) {
                    LogServices.verbose(String.format("get TF returned %s apps", threatFactorsDetails.size()));
                    // Server or local results are checked against the policy, and any threats
                    // found are added to threatsFromPolicy.
                    mPolicyUtils.checkThreatFactors(threatFactorsDetails, appsOnDeviceMap, threatsFromPolicy);

                    long cacheStart = System.currentTimeMillis();
                    final long cacheDuration = mAppThreatFactorsUtils.getCacheDuration();
                    // The expiry is the current time plus the configured duration. For example, a
                    // duration of 3,600,000 with a start of 1,000 gives a cacheUntil of 3,601,000.
                    long cacheUntil = cacheStart + cacheDuration;

                    LogServices.verbose(String.format("Updating %s TF until %s", threatFactorsDetails.size(), cacheUntil));
                    for (AppThreatFactorsDetails info : threatFactorsDetails) {
                        if (ArrayUtils.isNotEmpty(info.getThreatFactors())) {
                            String appId = info.getHash();
                            // Only server results are cached. Locally computed factors are used
                            // for this scan alone.
                            if(hasInternet) {
                                mAppThreatFactorsUtils.cacheFactors(info, appsOnDeviceMap.get(appId).getPackageName(), cacheUntil);
                            }
                            appsOnDeviceMap.remove(appId);
                        }
                        // Every returned entry gets a scan type derived from its state, whether or
                        // not it carried factors.
                        ScanType type = ScanType.convertToType(info.getState());
                        appAnalyzeTypeMap.put(info.getHash(), type);
                    }

                    LogServices.info(String.format("After get TF: %s threats, %s apps left", threatsFromPolicy.size(), appsOnDeviceMap.size()));
                    // Apps the server returned without factors, or did not return at all, are
                    // handed to FastAnalysisService. This happens only when the lookup returned
                    // something and the device is online; otherwise no service is started.
                    if (MapUtils.isNotEmpty(appsOnDeviceMap) && hasInternet) {
                        LogServices.verbose(String.format("Trying to sync TF for %s apps", appsOnDeviceMap.size()));
                        ArrayList<OnlyWifiAppInfo> appsToSync = new ArrayList<>(appsOnDeviceMap.values());
                        Intent intent = FastAnalysisService.newIntent(_appContext, appsToSync);
                        LogServices.info("Starting FastAnalysisService");
                        _appContext.startService(intent);
                    } else {
                        LogServices.info("Sync not needed");
                    }
                }
            }

            LogServices.info("appAnalyzeTypeMap size: " + appAnalyzeTypeMap.size());
            // The map is saved even when no factor lookup was made, so apps matched by the policy
            // still get their POLICY type.
            _malwareDetection.saveMalwareMap(appAnalyzeTypeMap);

            // Auto-approval is on whenever the batch held at least one app.
            boolean shouldAutoApprove = CollectionUtils.isNotEmpty(installedApps);
            // Passing ON_GIVEN_THREATS for a single-app or aggregated scan means stored threats of
            // other apps are not compared, so this scan cannot remove them.
            processSignatures(threatsFromPolicy, ThreatType.APPLICATION, false, shouldAutoApprove, (isSingleApp || isHandlingAggregated) ? ProcessingMode.ON_GIVEN_THREATS : ProcessingMode.FULL);
        } catch (Exception ex) {
            // Errors are logged and rethrown, so handle decides between a retry (for server
            // errors) and returning false.
            LogServices.warning("Error getting threat factors", ex);
            throw ex;
        } finally {
            LogServices.verbose("<==== End of updateMaliciousAttributesOnDevice ====>");
        }
    }

    /**
     * Returns true only for FAST or PROCESSED entries. A missing id, a null value or a lookup
     * error all mean the cache may be used.
     */
    private boolean shouldSkipCache(Map<String, ScanType> analyzeTypeMap, String appId) {
        try {
            if (analyzeTypeMap.containsKey(appId)) {
                ScanType scanType = analyzeTypeMap.get(appId);
                return ScanType.FAST.equals(scanType) || ScanType.PROCESSED.equals(scanType);
            }
        } catch (Exception e) {
            LogServices.error("failed to check app analyze type", e);
        }
        return false;
    }

    /**
     * Merges results that arrive after a sync. Threats found are processed in ON_GIVEN_THREATS
     * mode with auto-approval, every app in appsOnDevice is marked FAST, and each result is
     * cached. The caller's appsOnDevice map is modified: each app that has a result is removed
     * from it. Any exception is logged without its cause and swallowed.
     */
    public synchronized void onSyncResults(ArrayList<AppThreatFactorsDetails> threatFactorsOnApps, Map<String, OnlyWifiAppInfo> appsOnDevice) {
        try {
            // An empty or null result list changes nothing, not even the FAST marks.
            if (CollectionUtils.isNotEmpty(threatFactorsOnApps)) {
                ArrayList<BasicThreatModel> threatModels = new ArrayList<>();
                mPolicyUtils.checkThreatFactors(threatFactorsOnApps, appsOnDevice, threatModels);
                LogServices.info(String.format("After sync TF: %s threats, %s apps sync", threatModels.size(), appsOnDevice.size()));

                Set<String> appHashes = appsOnDevice.keySet();
                // This runs before the removal loop below, so every app key passed in is marked
                // FAST.
                _malwareDetection.saveMalwareSet(appHashes, ScanType.FAST);

                if (CollectionUtils.isNotEmpty(threatModels)) {
                    processSignatures(threatModels, ThreatType.APPLICATION, false, true, ProcessingMode.ON_GIVEN_THREATS);
                }

                long cacheStart = System.currentTimeMillis();
                final long cacheDuration = mAppThreatFactorsUtils.getCacheDuration();
                long cacheUntil = cacheStart + cacheDuration;

                LogServices.verbose(String.format("Updating %s sync TF until %s", threatFactorsOnApps.size(), cacheUntil));
                // Unlike the scan path, every result here is cached, whether or not it carries
                // factors.
                for (AppThreatFactorsDetails details : threatFactorsOnApps) {
                    String appId = details.getHash();
                    OnlyWifiAppInfo appInfo = appsOnDevice.get(appId);
                    mAppThreatFactorsUtils.cacheFactors(details, appInfo.getPackageName(), cacheUntil);
                    appsOnDevice.remove(appId);
                }
            } else {
                LogServices.info("empty sync results");
            }
        } catch (Exception e) {
            LogServices.warning("Error after sync TF");
        }
    }

    /**
     * Device attribute results are compared in FULL mode, so stored attributes missing from this
     * list are removed.
     */
    public synchronized void onAttributesResults(List<BasicThreatModel> signaturesFromServer) {

        processSignatures(signaturesFromServer, ThreatType.DEVICE_DETECTED_ATTRIBUTE, false, false, ProcessingMode.FULL);
    }

    /**
     * Property results are compared in FULL mode. detectedOnServer selects which stored properties
     * are compared and also takes part in the sameness check.
     */
    public synchronized void onPropertiesResults(List<BasicThreatModel> signaturesFromServer, boolean detectedOnServer) {
        processSignatures(signaturesFromServer, ThreatType.PROPERTY, detectedOnServer, false, ProcessingMode.FULL);
    }

    /**
     * Reconciles a new signature list with the stored threats of one type. First each new
     * signature is added, and the popup and approval flags are worked out. Then the stored
     * signatures in scope are checked: missing ones are removed and their threat-off actions
     * collected, changed ones are replaced, and ones where only the description or risk level
     * changed are updated in place. updateMalwareStatus then runs with the gathered results.
     */
    protected synchronized void processSignatures(List<BasicThreatModel> newSignatures, ThreatType signatureType, boolean detectedOnServer, boolean shouldAutoApprove, int processingMode) {

        List<BasicThreatModel> threatList = new ArrayList<>();
        List<ThreatAction> threatOffList = new ArrayList<>();
        //keep the new signature in a map so we can remove the one which are different from the list from the server
        //and keep only the ones that are in the server
        Map<String, BasicThreatModel> newSigMap = new HashMap<>();

        //should we display the alert to the user
        boolean showMalwarePopup = false;
        boolean showApprove = true;
        // An empty list still runs the rest of the method. In FULL mode, every stored threat is
        // then removed unless it is a locally detected property that is still on the device.
        boolean hasNewSigs = CollectionUtils.isNotEmpty(newSignatures);

        LogServices.verbose(String.format("Processing signatures [%s], type: %s, fromServer: %s", newSignatures.size(), signatureType, detectedOnServer));

        if (hasNewSigs) {
            //register all the new signatures, check whether the alert should be displayed
            //and whether it should be approved
            for (BasicThreatModel newSig : newSignatures) {
                // For a duplicate threat id, the map keeps the last signature, but each one is
                // still passed to addMalware.
                newSigMap.put(newSig.getThreatId(), newSig);

                List<ThreatAction> threatOnList = newSig.getThreatOn();
                List<ThreatAction> sigThreatOffList = newSig.getThreatOff();
                // A signature with neither on nor off actions is kept but marked inactive.
                if (CollectionUtils.isEmpty(threatOnList) && CollectionUtils.isEmpty(sigThreatOffList)) {
                    newSig.setActive(false);
                    LogServices.verbose(String.format("signature whitelisted: %s", newSig.toString()));
                }

                // Only signatures that addMalware reports as added count as new for the popup and
                // for displayActions.
                boolean added = _malwareDetection.addMalware(newSig);
                if (added) {
                    threatList.add(newSig);
                }

                // The flag is sticky: once an added signature asks for SHOW_MALWARE_ALERT, it
                // stays true for the rest of the list. For example, with [A with the alert, B
                // without], B keeps the flag true, and B's shouldApprove also feeds into
                // showApprove.
                if ((added && ((threatOnList != null) && threatOnList.contains(ThreatAction.SHOW_MALWARE_ALERT))) ||
                        (showMalwarePopup)) {
                    showMalwarePopup = true;
                } else {
                    showMalwarePopup = false;
                }
                if (showMalwarePopup) {//only if we display a popup
                    // showApprove is the AND over every signature seen after the popup turned on,
                    // so a single signature that needs no approval clears it.
                    showApprove = showApprove && newSig.shouldApprove();
                    updateNetworkAttackCount(newSig);
                }
            }
        }

        //load all the properties on the device
        Map<String, DevicePropertyModel> allPropertiesOnDevice = new HashMap<>();
        // Only property scans load the device property table. For other types the map stays empty.
        if (signatureType.equals(ThreatType.PROPERTY)) {
            LogServices.verbose("Loading all props on device");
            List<DevicePropertyModel> devicePropertyModelList = _devicePropertyModelDao.getAll();
            for (DevicePropertyModel model : devicePropertyModelList) {
                allPropertiesOnDevice.put(model.threatId, model);
            }
        }

        List<BasicThreatModel> oldSignatures;

        // In ON_GIVEN_THREATS mode only stored threats whose ids appear in the new list are
        // compared, so an empty new list compares nothing and removes nothing.
        if (processingMode == ProcessingMode.ON_GIVEN_THREATS) {
            oldSignatures = new ArrayList<>();
            if (hasNewSigs) {
                //run on all of the new signature ids
                List<BasicThreatModel> malwareListByType = _malwareDetection.getMalwareListByType(signatureType, detectedOnServer);
                for (BasicThreatModel basicThreatModel : malwareListByType) {
                    if (newSigMap.containsKey(basicThreatModel.getThreatId())) {
                        oldSignatures.add(basicThreatModel);
                    }
                }
            }
        } else {
            //run on all of the signatures
            oldSignatures = _malwareDetection.getMalwareListByType(signatureType, detectedOnServer);
        }

        LogServices.verbose(String.format("Comparing signatures (%s) new list [%s] to old list [%s]", signatureType, newSignatures.size(), oldSignatures.size()));
        boolean found;
        for (BasicThreatModel oldSig : oldSignatures) {
            BasicThreatModel newSig = newSigMap.get(oldSig.getThreatId());
            List<ThreatAction> existingThreatOffList = oldSig.getThreatOff();

            // An app threat survives only if its package is still installed and it appears in the
            // new list.
            if (oldSig instanceof MalwareInfo) {
                MalwareInfo malwareInfo = (MalwareInfo) oldSig;
                found = _appList.isPackageInstalled(malwareInfo.getPackageName()) && (newSig != null);
                LogServices.verbose(String.format("App newSig: %s isApproved: %s, id: %s", newSig != null, oldSig.isApproved(), oldSig.getThreatId()));
            } else if (oldSig.getThreatType().equals(ThreatType.PROPERTY) && !oldSig.isDetectedOnServer()) {
                found = allPropertiesOnDevice.containsKey(oldSig.getThreatId());
            } else {
                found = newSig != null;
            }

            // Removed threats contribute their threat-off actions, which displayActions uses to
            // cancel an alert.
            if (!found) {
                LogServices.verbose("removing malwareInfo: " + oldSig);
                LogServices.info("Threat: " + oldSig.getThreatId() + " was removed.");
                //remove the old
                if (CollectionUtils.isNotEmpty(existingThreatOffList)) {
                    LogServices.info("Adding threat off actions: " + existingThreatOffList);
                    threatOffList.addAll(existingThreatOffList);
                }
                _malwareDetection.removeMalware(oldSig.getThreatId());
            } else if ((newSig != null) && !isTheSame(oldSig, newSig)) {
                LogServices.info("Signature changed for threat: " + oldSig.getThreatId() + " .");
                //there is a difference, remove the old
                _malwareDetection.removeMalware(newSig.getThreatId());
                List<ThreatAction> threatOnList = newSig.getThreatOn();
                // As on first registration, a replacement with no actions is stored as inactive.
                if (CollectionUtils.isEmpty(threatOnList) && CollectionUtils.isEmpty(newSig.getThreatOff())) {
                    newSig.setActive(false);
                }
                boolean added = _malwareDetection.addMalware(newSig);
                if (added) {
                    threatList.add(newSig);
                }

                if ((added && ((threatOnList != null) && threatOnList.contains(ThreatAction.SHOW_MALWARE_ALERT))) ||
                        (showMalwarePopup)) {
                    showMalwarePopup = true;
                } else {
                    showMalwarePopup = false;
                }
                if (showMalwarePopup) {//only if we display a popup
                    showApprove = showApprove && newSig.shouldApprove();
                }
                if (CollectionUtils.isNotEmpty(existingThreatOffList)) {
                    LogServices.info("Adding threat off actions: " + existingThreatOffList);
                    threatOffList.addAll(existingThreatOffList);
                }
            } else if (newSig != null) {
                // The signature is the same apart from its description or risk level, so the
                // stored entry is updated in place and keeps its own active flag rather than the
                // new one's.
                if (isDescriptionChanged(oldSig, newSig) || isRiskLevelChanged(oldSig, newSig)) {
                    newSig.setActive(oldSig.isActive());
                    _malwareDetection.updateMalware(newSig);
                }
            }
        }

        // Runs even when nothing changed, so listeners are notified and the action engine is
        // dispatched on every call.
        updateMalwareStatus(threatList, showApprove, threatOffList, shouldAutoApprove);
    }

    private boolean isRiskLevelChanged(BasicThreatModel thisSig, BasicThreatModel otherSig) {
        String oldRiskLevel = thisSig.getRiskLevel();
        String newRiskLevel = otherSig.getRiskLevel();
        boolean riskLevelsDiffer = isChanged(oldRiskLevel, newRiskLevel);
        if (riskLevelsDiffer) {
            LogServices.info(String.format("Risk Level has changed from %s to %s", oldRiskLevel, newRiskLevel));
        }
        return riskLevelsDiffer;
    }

    private boolean isDescriptionChanged(BasicThreatModel thisSig, BasicThreatModel otherSig) {
        String oldThreatDescription = thisSig.getDescription();
        String newThreatDescription = otherSig.getDescription();
        boolean descriptionsDiffer = isChanged(oldThreatDescription, newThreatDescription);
        if (descriptionsDiffer) {
            LogServices.info(String.format("Description has changed from %s to %s", oldThreatDescription, newThreatDescription));
        }
        return descriptionsDiffer;
    }

    /**
     * Null and empty count as equal; otherwise the values are compared exactly. For example,
     * (null, "") is unchanged, while ("", "High") and ("Low", "High") are changed.
     */
    private boolean isChanged(String oldValue, String newValue) {
        boolean changed = true;
        //treat null and empty string as equal
        if (StringUtils.isEmpty(oldValue) && StringUtils.isEmpty(newValue)) {
            changed = false;
        } else if (!StringUtils.isEmpty(oldValue) && !StringUtils.isEmpty(newValue)) {
            if (oldValue.equals(newValue)) {
                changed = false;
            }
        }
        return changed;
    }

    /**
     * Only property threats whose key is a special property raise the stored Wi-Fi attack count.
     * It rises by one per such signature seen while the popup flag is on.
     */
    private void updateNetworkAttackCount(BasicThreatModel newSig) {
        //count the network attacks detected on special properties
        if (ThreatType.PROPERTY.equals(newSig.getThreatType())) {
            String key = ((PropertyInfo) newSig).getKey();
            if (mUtils.isSpecialProperty(key)) {
                int attackid = _persistenceManager.getWifiNetworkAttackCount();
                ++attackid;
                _persistenceManager.setWifiNetworkAttackCount(attackid);
            }
        }
    }

    /**
     * Any exception during the comparison, such as from a null id or null parameters, leaves the
     * result false, which makes processSignatures replace the stored entry.
     */
    private boolean isTheSame(BasicThreatModel oldSig, BasicThreatModel newSig) {
        boolean isTheSame = false;

        try {
            // The last two clauses together require both detectedOnServer flags to be equal.
            // Action parameters are compared by their string forms.
            isTheSame = oldSig.getThreatId().equals(newSig.getThreatId()) &&
                    oldSig.getThreatType().equals(newSig.getThreatType()) &&
                    equalLists(oldSig.getThreatOn(), newSig.getThreatOn()) &&
                    equalLists(oldSig.getThreatOff(), newSig.getThreatOff()) &&
                    oldSig.getActionsParameters().toString().equals(newSig.getActionsParameters().toString()) &&
                    (!oldSig.isDetectedOnServer() || newSig.isDetectedOnServer()) && (oldSig.isDetectedOnServer() || !newSig.isDetectedOnServer());
            // For property threats, a changed title also counts as a difference.
            if (isTheSame && oldSig instanceof PropertyInfo && newSig instanceof PropertyInfo) {
                PropertyInfo oldPropertyInfo = (PropertyInfo) oldSig;
                PropertyInfo newPropertyInfo = (PropertyInfo) newSig;
                if (!StringUtils.equals(oldPropertyInfo.getTitle(), newPropertyInfo.getTitle())) {
                    isTheSame = false;
                }
            }
        } catch (Exception e) {
            LogServices.warning("Bad signature comparison", e);
        }
        return isTheSame;
    }

    /**
     * Two null lists are equal, and a single null list is not. Otherwise order is ignored by
     * sorting both given lists in place before comparing, so [B, A] equals [A, B].
     */
    private boolean equalLists(List<ThreatAction> one, List<ThreatAction> two) {
        boolean isEqual = false;
        if (one == null && two == null) {
            return true;
        } else if ((one == null || two == null) || (one.size() != two.size())) {
            return false;
        } else {//to ignore order
            Collections.sort(one);
            Collections.sort(two);
            isEqual = one.equals(two);
        }
        return isEqual;
    }

    /**
     * A null list gives an empty map. Tracking is recorded only for lists of two or more apps; a
     * single-app scan is instead reported through reportGetThreatFactors after a server lookup.
     */
    private Map<String, OnlyWifiAppInfo> getAppsOnDeviceMapWithTracking(List<OnlyWifiAppInfo> onlyWifiAppInfos) {

        Map<String, OnlyWifiAppInfo> appsOnDeviceMap = new HashMap<>();

        if (onlyWifiAppInfos != null) {
            boolean trackFastAnalysis = onlyWifiAppInfos.size() > 1;
            for (OnlyWifiAppInfo app : onlyWifiAppInfos) {
                appsOnDeviceMap.put(app.getAppID(), app);
                if (trackFastAnalysis) {
                    mFastAnalysisTracker.trackAppAnalysis(app.getPackageName());
                }
            }
        }

        return appsOnDeviceMap;
    }

    /**
     * The order matters: listeners are told first, then the action engine runs on all active
     * threats (not only the new ones), and the popup and notification step comes last.
     */
    private void updateMalwareStatus(List<BasicThreatModel> threatList, boolean showApprove, List<ThreatAction> threatOffList, boolean shouldAutoApprove) {
        //update the listeners of the status
        _malwareDetection.notifyListeners();
        //run the threat actions engine on the active threats
        _threatActionEngine.dispatch(_malwareDetection.getActiveMalwareList(), shouldAutoApprove);
        //display popup activity if needed
        displayActions(showApprove, threatOffList, threatList);
    }

    private void displayActions(boolean showApprove, List<ThreatAction> threatOffList, List<BasicThreatModel> newSignatures) {

        // first decides the popup and second decides the notification, both judged by
        // MalwareDetection from the newly added signatures.
        Pair<Boolean, Boolean> alertStatus = _malwareDetection.getAlertFlags(newSignatures);
        LogServices.info("Should display popup status " + alertStatus.first + " notification status " + alertStatus.second);

        boolean inBackground = mBackgroundManager.isInBackground();
        // The popup activity opens only while the app is in the background and the build flavour
        // allows it. A failure to start it is logged, and the notification step still runs.
        if (alertStatus.first && inBackground && mFlavourUtils.canDisplayThreatDialog()) {
            try {
                LogServices.info("Opening threat alert popup");
                Intent malwareIntent = new Intent(_appContext, MainActivity.class);
                if (CollectionUtils.isNotEmpty(threatOffList)) {
                    if (threatOffList.contains(ThreatAction.REMOVE_MALWARE_ALERT)) {
                        // When a removed threat asked for the alert to be dropped, the activity is
                        // told only to reschedule the popup.
                        malwareIntent.putExtra("only_reschedule_popup", true);
                    }
                }
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                malwareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                malwareIntent.putExtra("show_approve_msg", showApprove);
                malwareIntent.putExtra("OPEN_THREAT_DIALOG", true);
                _appContext.startActivity(malwareIntent);
            } catch (Throwable e) {
                LogServices.warning("Failed to open popup activity", e);
            }
        }
        if (alertStatus.second) {
            _notificationHelper.show();
        }
        //remove the notification/popup
        if (!alertStatus.second) {
            // When neither a popup nor a notification is wanted, a REMOVE_MALWARE_ALERT off action
            // closes an open alert activity by broadcast and refreshes the notification.
            if (!alertStatus.first) {
                if (CollectionUtils.isNotEmpty(threatOffList)) {
                    if (threatOffList.contains(ThreatAction.REMOVE_MALWARE_ALERT)) {//only when a threat off action asks to remove the alert
                        LogServices.info("Canceling threat alert popup");
                        _appContext.sendBroadcast(new Intent("FINISH_MALWARE_ACTIVITY"));
                        _notificationHelper.show();//notify
                    }
                }
            }
        }
    }

    /**
     * Returns null on any parse error, which callers treat as a reason to skip the message.
     */
    private AndroidAppsWrapper convertJsonToAndroidAppsWrapper(String data) {
        AndroidAppsWrapper androidAppsWrapper = null;
        try {
            LogServices.info("Converting AndroidAppsWrapper");
            androidAppsWrapper = mUtils.parseAppList(data, gson);
        } catch (Exception e) {
            LogServices.error("Failed to convert AndroidAppsWrapper", e);
        }

        return androidAppsWrapper;
    }
}
