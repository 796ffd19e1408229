/*
 * Lists the installed apps in up to three sections (Google Play, system, unknown source), gives
 * each app a risk rank, and scrolls to a requested app or section. Each onResume starts a
 * background thread running AppAnalysisRefresher with this fragment. loadAppList builds the rows
 * with buildAppList on the calling thread and hands them to AppAnalysisResultsUpdater on the UI
 * thread. updateAppList replaces the adapter's rows and applies the scroll target. That target is
 * set through setSelectedAppId or setFilter before the fragment resumes, and onPause clears both,
 * so each target applies to one visit only.
 */
package com.obvoza.components.categories.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obvoza.common.model.ScanType;
import com.obvoza.common.ScannedAppsUtils;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.app_manager.AppListGroup;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.AppScanResult;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.components.categories.AppAnalysisAdapter;
import com.obvoza.components.categories.model.AppRowItem;
import com.obvoza.components.categories.model.AppRowType;
import com.obvoza.components.fragments.MainActivityFragment;
import com.obvoza.components.fragments.RiskResult;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.policy.enums.RiskLevel;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.dalsato.mobile_shared.enums.ThreatType;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import roboguice.inject.InjectView;

public class AppAnalysisFragment extends MainActivityFragment {

    public static final String TAG = AppAnalysisFragment.class.getSimpleName();

    @InjectView(tag = "progress_bar")
    ProgressBar progressBar;

    @InjectView(tag = "progress_status")
    TextView progressStatus;

    @InjectView(tag = "recycler_view")
    RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    protected AppAnalysisAdapter adapter;

    @InjectView(tag = "status_loading_indicator")
    AVLoadingIndicatorView loadingIndicator;

    /**
     * App id to scroll to. When it is non-empty, updateAppList uses it and ignores filter.
     */
    private String selectedAppId;

    /**
     * Starts as an empty list so the adapter built in setupRecyclerView has rows to hold before
     * the first load; updateAppList replaces it with each new list.
     */
    private ArrayList<AppRowItem> appItems = new ArrayList<>();

    /**
     * Passed to updateDeepAnalysisProgress in setupProgressBar, which runs in onViewCreated, so
     * setCallback must be called before the view is created or null is passed.
     */
    private RiskResult callback;

    /**
     * Section to scroll to when no app is selected; cleared in onPause.
     */
    private InstallSource filter;

    @Inject
    DeviceNetworkHelper mUtils;


    @Inject
    AppPrefs mPersistenceManager;

    @Inject
    AppListManager mAppList;

    @Inject
    PackageManager mPackageManager;

    @Inject
    MalwareDetection mMalwareDetection;

    @Inject
    ScannedAppsUtils mScannedAppsUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(Layouts.app_analysis_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogServices.verbose("onViewCreated");
        // Runs in onViewCreated, so adapter and layoutManager exist before any updateAppList call,
        // which uses both without null checks.
        setUp();
    }

    private void setUp() {
        setupProgressBar();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        adapter = new AppAnalysisAdapter(mainActivity, mPackageManager, mUtils, appItems);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread is started on every resume, so the list is reloaded each time the fragment
        // returns to the foreground, off the UI thread.
        new Thread(new AppAnalysisRefresher(this)).start();
    }

    @Override
    public void onPause() {
        // Clearing here means a later resume without fresh setter calls keeps the current scroll
        // position.
        filter = null;
        selectedAppId = null;
        super.onPause();
    }

    protected void updateAppList(ArrayList<AppRowItem> appItems) {
        this.appItems = appItems;
        adapter.updateItems(appItems);
        // A selected app wins over the filter. If several rows carry the same id, each match calls
        // scrollToPosition, so the last match decides the final position.
        if (StringUtils.isNotEmpty(selectedAppId)) {
            // Every row whose id matches triggers scrollToPosition(i), so with duplicate ids the last match is
            // the final call.
            for (int i = 0; i < this.appItems.size(); i++) {
                AppRowItem item = this.appItems.get(i);
                if (selectedAppId.equals(item.getAppId())) {
                    layoutManager.scrollToPosition(i);
                }
            }
        } else if (filter != null) {
            // GOOGLE_PLAY scrolls to 0 because buildAppList puts that section first. Any other
            // value, such as NA, scrolls nowhere.
            switch (filter) {
                case GOOGLE_PLAY:
                    layoutManager.scrollToPosition(0);
                    break;
                case SYSTEM:
                    // Scrolls to the section's separator row. If the section was empty,
                    // buildAppList added no separator and nothing scrolls.
                    for (int i = 0; i < this.appItems.size(); i++) {
                        AppRowItem item = this.appItems.get(i);
                        if (AppRowType.SYSTEM_APPS_SEPARATOR.equals(item.getViewType())) {
                            layoutManager.scrollToPosition(i);
                        }
                    }
                    break;
                case UNKNOWN_SOURCE:
                    for (int i = 0; i < this.appItems.size(); i++) {
                        AppRowItem item = this.appItems.get(i);
                        if (AppRowType.UNKNOWN_SOURCE_APPS_SEPARATOR.equals(item.getViewType())) {
                            layoutManager.scrollToPosition(i);
                        }
                    }
                    break;
            }
        }
    }

    protected void loadAppList() {
        // buildAppList runs on whatever thread calls this. Only the adapter update moves to the UI
        // thread, because Android views may only be touched there.
        ArrayList<AppRowItem> appItems = buildAppList();
        // update UI in UI Thread
        this.mainActivity.runOnUiThread(new AppAnalysisResultsUpdater(this, appItems));
    }


    private ArrayList<AppRowItem> buildAppList() {
        ArrayList<AppRowItem> appItems = new ArrayList<>();
        try {
            Set<String> scannedAppsIds = mScannedAppsUtils.getScannedAppIds();
            // A null or empty set becomes an empty set, so getRiskRank can call contains safely.
            // Every app without a HI or MD threat then ranks 3.
            if (CollectionUtils.isEmpty(scannedAppsIds)) {
                scannedAppsIds = new HashSet<>();
            }
            // load scan types
            Map<String, ScanType> appTypeMap = mPersistenceManager.getAppAnalyzeTypeMap(TAG);
            // load scan results
            AppListGroup appGroup = mAppList.loadFullScanResult();
            // Threats are keyed by getThreatId and later looked up by app id; with duplicate
            // threat ids the last one wins. If there is no APPLICATION entry, the loop throws, the
            // catch below runs, and the result is the still-empty list.
            List<BasicThreatModel> appMalwares = mMalwareDetection.getMalwareByType().get(ThreatType.APPLICATION);
            Map<String, BasicThreatModel> appMalwareMap = new HashMap<>();
            for (BasicThreatModel malware : appMalwares) {
                appMalwareMap.put(malware.getThreatId(), malware);
            }
            // add google apps
            List<OnlyWifiAppInfo> primaryScanResult = appGroup.getPrimaryApps();
            // A header row is added only for a non-empty group, so empty sections have neither a
            // header nor a scroll target.
            if (CollectionUtils.isNotEmpty(primaryScanResult)) {
                AppRowItem item = new AppRowItem(AppRowType.GOOGLE_PLAY_APPS_SEPARATOR, getString(StringRes.google_play_title));
                appItems.add(item);
                for (OnlyWifiAppInfo installedApp : primaryScanResult) {
                    int rank = getRiskRank(appMalwareMap, installedApp, scannedAppsIds);
                    String appId = installedApp.getAppID();
                    ScanType type = null;
                    if (appTypeMap.containsKey(appId)) {
                        type = appTypeMap.get(appId);
                    }
                    // type stays null for apps that have no entry in appTypeMap.
                    item = new AppRowItem(appId, installedApp.getName(), installedApp.getPackageName(), null, rank, type);
                    appItems.add(item);
                }
                // the last row of a section has no bottom divider
                item.setShowBottomDivider(false);
            }
            // add system apps
            List<OnlyWifiAppInfo> secondaryScanResult = appGroup.getSecondaryApps();
            if (CollectionUtils.isNotEmpty(secondaryScanResult)) {
                AppRowItem item = new AppRowItem(AppRowType.SYSTEM_APPS_SEPARATOR, getString(StringRes.system_title));
                appItems.add(item);
                for (OnlyWifiAppInfo installedApp : secondaryScanResult) {
                    int rank = getRiskRank(appMalwareMap, installedApp, scannedAppsIds);
                    String appId = installedApp.getAppID();
                    ScanType type = null;
                    if (appTypeMap.containsKey(appId)) {
                        type = appTypeMap.get(appId);
                    }
                    item = new AppRowItem(appId, installedApp.getName(), installedApp.getPackageName(), null, rank, type);
                    appItems.add(item);
                }
                item.setShowBottomDivider(false);
            }
            // add unknown sources apps
            List<OnlyWifiAppInfo> tertiaryScanResult = appGroup.getTertiaryApps();
            if (CollectionUtils.isNotEmpty(tertiaryScanResult)) {
                AppRowItem item = new AppRowItem(AppRowType.UNKNOWN_SOURCE_APPS_SEPARATOR, getString(StringRes.unknown_sources_apps_title));
                appItems.add(item);
                for (OnlyWifiAppInfo installedApp : tertiaryScanResult) {
                    int rank = getRiskRank(appMalwareMap, installedApp, scannedAppsIds);
                    String appId = installedApp.getAppID();
                    ScanType type = null;
                    if (appTypeMap.containsKey(appId)) {
                        type = appTypeMap.get(appId);
                    }
                    item = new AppRowItem(appId, installedApp.getName(), installedApp.getPackageName(), null, rank, type);
                    appItems.add(item);
                }
                item.setShowBottomDivider(false);
            }
        } catch (Exception e) {
            LogServices.error("Failed to getLastSentAppList", e);
        }
        return appItems;
    }

    /**
     * Rank 1 for a HI threat, 2 for MD, 3 for an app with neither that is not in scannedAppsIds,
     * and 0 otherwise. For example, an unscanned app with an MD threat stays 2, because the rank-3
     * check requires 0. A scanned app whose threat has another level stays 0.
     */
    private int getRiskRank(Map<String, BasicThreatModel> appMalwareMap, OnlyWifiAppInfo installedApp, Set<String> scannedAppsIds) {
        int riskRank = 0;
        if (appMalwareMap.containsKey(installedApp.getAppID())) {
            RiskLevel riskLevel = mUtils.getThreatRiskLevel(appMalwareMap.get(installedApp.getAppID()));
            switch (riskLevel) {
                case HI:
                    riskRank = 1;
                    break;
                case MD:
                    riskRank = 2;
                    break;
            }
        }
        if (riskRank == 0 && !scannedAppsIds.contains(installedApp.getAppID())) {
            riskRank = 3;
        }
        return riskRank;
    }

    /**
     * Takes effect at the next updateAppList and is reset in onPause.
     */
    public void setFilter(InstallSource filter) {
        this.filter = filter;
    }

    /**
     * Takes effect at the next updateAppList, where it overrides any filter, and is reset in
     * onPause.
     */
    public void setSelectedAppId(String selectedAppId) {
        this.selectedAppId = selectedAppId;
    }

    private void setupProgressBar() {
        AppScanResult result = mAppList.loadScanResult();
        // Uses loadScanResult, not the full scan result that buildAppList reads, to fill the
        // progress bar and status text.
        mUtils.updateDeepAnalysisProgress(progressBar, mainActivity, progressStatus, callback, result);
    }

    public void setCallback(RiskResult callback) {
        this.callback = callback;
    }
}
