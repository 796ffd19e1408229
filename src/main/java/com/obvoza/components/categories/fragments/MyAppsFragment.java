/*
 * Summary panel for installed apps: counts by install source, versions scanned, malware detected
 * and removed, a row of recently scanned app icons, and deep-analysis progress. onViewCreated
 * calls initViews, which labels each section and records its content view and loading indicator in
 * two parallel lists. onResume calls updateCounters, which fills every value from loadScanResult
 * and the injected helpers and then runs animateSections to swap the loaders for content on a
 * stagger. setMalwareList must be called before the view is created for the malware-detected
 * section to be built. Section and icon clicks create listeners that carry an install-source
 * filter and an optional app id.
 */
package com.obvoza.components.categories.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.AppScanResult;
import com.obvoza.app_manager.OnlyWifiAppInfo;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.ScannedAppsUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.fragments.RiskResult;
import com.obvoza.resources.ColorRes;
import com.obvoza.resources.Integers;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import roboguice.inject.InjectView;

public class MyAppsFragment extends CategoryBaseFragment {

    public static final String TAG = MyAppsFragment.class.getSimpleName();

    @InjectView(tag = "recently_scanned_icons_layout")
    LinearLayout recentlyScannedIconsLayout;

    @InjectView(tag = "progress_bar")
    ProgressBar progressBar;

    @InjectView(tag = "progress_status")
    TextView progressStatus;

    @InjectView(tag = "view_apps")
    TextView viewApps;

    private TextView installedAppsTitle;

    private TextView playAppsCounter;

    private TextView systemAppsCounter;

    private TextView unknownSourceCounter;

    private TextView versionsScannedCounter;

    private TextView malwareDetectedCounter;

    private TextView malwareRemovedCounter;

    private ViewGroup malwareDetectedLayout;

    private View malwareDetectedDivider;

    private LinearLayout securityHistoryDetailsLayout;

    /**
     * Passed to updateDeepAnalysisProgress on every resume; null if setCallback was never called.
     */
    RiskResult callback;

    @Inject
    AppPrefs mPersistenceManager;

    @Inject
    AppListManager mAppList;


    @Inject
    DeviceNetworkHelper mUtils;

    @Inject
    ScannedAppsUtils mScannedAppsUtils;

    /**
     * Parallel to loadingIndicators: index i in both belongs to the same section, and
     * animateSections relies on that pairing. The order is Play, system, unknown source, versions
     * scanned, malware detected (only when built), and malware removed, which gives 5 or 6
     * entries.
     */
    private List<View> mainLayouts;

    private List<AVLoadingIndicatorView> loadingIndicators;

    /**
     * Read in initViews to decide whether the malware-detected section exists, and in
     * updateCounters to count the threats that are still installed.
     */
    private ArrayList<BasicThreatModel> malwareList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(Layouts.my_apps_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogServices.verbose("onViewCreated");
        initViews(view);
    }

    public void initViews(View view) {
        // Everything runs inside one try, so an exception partway leaves the later views and
        // fields null. updateCounters then fails inside its own catch and only logs.
        try {
            // Must come first because it uses the injected close button and drag view.
            super.setUpPanel();
            mainLayouts = new ArrayList<>();
            loadingIndicators = new ArrayList<>();
            //set title
            headerTitle.setText(getResources().getString(StringRes.my_apps_header));
            // setup progressBar
            progressBar.setProgress(0);
            //setup view apps button
            viewApps.setOnClickListener(getViewAppsClickListener());

            // Installed apps
            ViewGroup installedAppsLayout = (ViewGroup) view.findViewById(Ids.installed_apps_layout);
            installedAppsTitle = (TextView) installedAppsLayout.findViewById(Ids.title);

            // Play apps
            ViewGroup playAppsLayout = (ViewGroup) view.findViewById(Ids.play_apps_layout);
            mainLayouts.add(playAppsLayout.findViewById(Ids.main_layout));
            loadingIndicators.add((AVLoadingIndicatorView) playAppsLayout.findViewById(Ids.loading_indicator));
            playAppsCounter = (TextView) playAppsLayout.findViewById(Ids.counter);
            TextView playAppsTitle = (TextView) playAppsLayout.findViewById(Ids.title);
            playAppsTitle.setText(getString(StringRes.play_apps));
            // A null app id means the click carries only the section filter.
            playAppsLayout.setOnClickListener(getFilterClickListener(InstallSource.GOOGLE_PLAY, null));

            // System apps
            ViewGroup systemAppsLayout = (ViewGroup) view.findViewById(Ids.system_apps_layout);
            mainLayouts.add(systemAppsLayout.findViewById(Ids.main_layout));
            loadingIndicators.add((AVLoadingIndicatorView) systemAppsLayout.findViewById(Ids.loading_indicator));
            systemAppsCounter = (TextView) systemAppsLayout.findViewById(Ids.counter);
            TextView systemAppsTitle = (TextView) systemAppsLayout.findViewById(Ids.title);
            systemAppsTitle.setText(getString(StringRes.system_apps));
            systemAppsLayout.setOnClickListener(getFilterClickListener(InstallSource.SYSTEM, null));

            // 3rd party apps
            ViewGroup unknownSourceAppsLayout = (ViewGroup) view.findViewById(Ids.unknown_source_apps_layout);
            mainLayouts.add(unknownSourceAppsLayout.findViewById(Ids.main_layout));
            loadingIndicators.add((AVLoadingIndicatorView) unknownSourceAppsLayout.findViewById(Ids.loading_indicator));
            unknownSourceCounter = (TextView) unknownSourceAppsLayout.findViewById(Ids.counter);
            TextView unknownTitle = (TextView) unknownSourceAppsLayout.findViewById(Ids.title);
            unknownTitle.setText(getString(StringRes.unknown_source_app));
            unknownSourceAppsLayout.setOnClickListener(getFilterClickListener(InstallSource.UNKNOWN_SOURCE, null));

            // Security history and versions scanned
            ViewGroup securityHistoryLayout = (ViewGroup) view.findViewById(Ids.security_history_layout);
            TextView securityHistoryTitle = (TextView) securityHistoryLayout.findViewById(Ids.title);
            securityHistoryTitle.setText(getString(StringRes.security_history));
            ViewGroup versionsScannedLayout = (ViewGroup) view.findViewById(Ids.versions_scanned_layout);
            mainLayouts.add(versionsScannedLayout.findViewById(Ids.main_layout));
            loadingIndicators.add((AVLoadingIndicatorView) versionsScannedLayout.findViewById(Ids.loading_indicator));
            versionsScannedCounter = (TextView) versionsScannedLayout.findViewById(Ids.counter);
            TextView versionScannedTitle = (TextView) versionsScannedLayout.findViewById(Ids.title);
            versionScannedTitle.setText(getString(StringRes.versions_scanned));
            securityHistoryDetailsLayout = (LinearLayout) view.findViewById(Ids.security_history_details_layout);

            // Malware detected
            malwareDetectedLayout = (ViewGroup) view.findViewById(Ids.malware_detected_layout);
            malwareDetectedDivider = (View) view.findViewById(Ids.malware_detected_divider_layout);

            // The weight sum matches how many sections are visible in the security-history row:
            // versions scanned, malware detected and malware removed make 3. When this section is
            // not built, malwareDetectedCounter stays null, which updateCounters checks.
            if (CollectionUtils.isNotEmpty(malwareList)) {
                securityHistoryDetailsLayout.setWeightSum(3.0F);
                malwareDetectedLayout.setVisibility(View.VISIBLE);
                malwareDetectedDivider.setVisibility(View.VISIBLE);
                malwareDetectedLayout.setOnClickListener(getMalwareClickListener());
                mainLayouts.add(malwareDetectedLayout.findViewById(Ids.main_layout));
                loadingIndicators.add((AVLoadingIndicatorView) malwareDetectedLayout.findViewById(Ids.loading_indicator));
                malwareDetectedCounter = (TextView) malwareDetectedLayout.findViewById(Ids.counter);
                malwareDetectedCounter.setTextColor(ContextCompat.getColor(mainActivity, ColorRes.threat));
                TextView malwareDetectedTitle = (TextView) malwareDetectedLayout.findViewById(Ids.title);
                malwareDetectedTitle.setText(getString(StringRes.malware_detected));
                malwareDetectedTitle.setTextColor(ContextCompat.getColor(mainActivity, ColorRes.threat));
            } else {
                hideMalwareDetected();
            }
            // The malware-removed section is always built and always added to the animated lists.
            ViewGroup malwareRemovedLayout = (ViewGroup) view.findViewById(Ids.malware_removed_layout);
            mainLayouts.add(malwareRemovedLayout.findViewById(Ids.main_layout));
            loadingIndicators.add((AVLoadingIndicatorView) malwareRemovedLayout.findViewById(Ids.loading_indicator));
            malwareRemovedCounter = (TextView) malwareRemovedLayout.findViewById(Ids.counter);
            TextView malwareRemovedTitle = (TextView) malwareRemovedLayout.findViewById(Ids.title);
            malwareRemovedTitle.setText(getString(StringRes.malware_removed));

            //recently scanned
            ViewGroup recentlyScannedLayout = (ViewGroup) view.findViewById(Ids.recently_scanned_layout);
            TextView recentlyScannedTitle = (TextView) recentlyScannedLayout.findViewById(Ids.title);
            recentlyScannedTitle.setText(getString(StringRes.recently_scanned));
        } catch (Exception e) {
            LogServices.error("Failed to init AppsFragment UI", e);
        }
    }

    /**
     * Also called from updateCounters when no listed malware is still installed. The section's
     * pair stays in mainLayouts and loadingIndicators, so animateSections still toggles views
     * inside the hidden layout.
     */
    public void hideMalwareDetected() {
        malwareDetectedLayout.setVisibility(View.GONE);
        malwareDetectedDivider.setVisibility(View.GONE);
        securityHistoryDetailsLayout.setWeightSum(2.0F);
    }

    public View.OnClickListener getMalwareClickListener() {
        return new MyAppsRefreshClickListener(this);
    }

    public View.OnClickListener getFilterClickListener(InstallSource filter, String selectedAppId) {
        return new MyAppsSourceClickListener(this, filter, selectedAppId);
    }

    public View.OnClickListener getViewAppsClickListener() {
        return new MyAppsNoSourceClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogServices.verbose("onResume");
        updateCounters();
    }

    private void updateCounters() {
        try {
            AppScanResult scanResult = mAppList.loadScanResult();

            String base = getString(StringRes.installed_apps);
            // Uses getNewCount, getUpdatedCount and getRemovedCount as the installed, Play and
            // system figures. The unknown-source count is the remainder, for example 40 − (25 +
            // 10) = 5.
            int installedCount = scanResult.getNewCount();
            int playCount = scanResult.getUpdatedCount();
            int systemCount = scanResult.getRemovedCount();
            installedAppsTitle.setText(base + " (" + installedCount + ")");
            playAppsCounter.setText(String.valueOf(playCount));
            systemAppsCounter.setText(String.valueOf(systemCount));
            unknownSourceCounter.setText(String.valueOf(installedCount - (playCount + systemCount)));

            int scannedCount = mScannedAppsUtils.getScannedAppsCount();
            String scannedCountText = mUtils.formatCount((long) scannedCount);
            versionsScannedCounter.setText(scannedCountText);

            // The null check covers the case where initViews did not build the section because the
            // list was empty when the view was created.
            if (CollectionUtils.isNotEmpty(malwareList) && malwareDetectedCounter != null) {
                int installedMalwareCount = 0;
                for (BasicThreatModel threat : malwareList) {
                    // Only MalwareInfo entries whose package is still installed are counted; other
                    // threat models are skipped.
                    if (threat instanceof MalwareInfo) {
                        MalwareInfo malwareInfo = (MalwareInfo) threat;
                        if (mAppList.isPackageInstalled(malwareInfo.getPackageName())) {
                            installedMalwareCount++;
                        }
                    }
                }

                if (installedMalwareCount > 0) {
                    malwareDetectedCounter.setText(String.valueOf(installedMalwareCount));
                } else {
                    hideMalwareDetected();
                }
            }

            int removedCount = mPersistenceManager.getMalwareAppsRemovedCount();
            malwareRemovedCounter.setText(String.valueOf(removedCount));
            // Hidden and emptied before rebuilding, so repeated resumes do not stack icons. It is
            // not made visible again in this method.
            recentlyScannedIconsLayout.setVisibility(View.GONE);
            recentlyScannedIconsLayout.removeAllViews();
            List<ImageView> icons = new ArrayList<>();
            List<OnlyWifiAppInfo> appList = scanResult.getAppList();
            if (CollectionUtils.isNotEmpty(appList)) {
                List<AppEntry> appEntries = new ArrayList<>();
                for (OnlyWifiAppInfo appInfo : appList) {
                    LogServices.verbose("Getting app icon for:" + appInfo);
                    Drawable icon = mUtils.getAppIconForPackage(mainActivity, appInfo);
                    // Apps without an icon get no entry, so they get no icon view.
                    if (icon != null) {
                        appEntries.add(new AppEntry(this, icon, appInfo.getAppID()));
                    }
                }

                for (int i = 0; i < appEntries.size(); i++) {
                    ImageView iconView = new ImageView(mainActivity);
                    AppEntry appEntry = appEntries.get(i);
                    iconView.setImageDrawable(appEntry.getIcon());
                    iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int iconSizeDp = mainActivity.getResources().getInteger(Integers.recently_scanned_app_icon_size);
                    LogServices.verbose("recently_scanned_app_icon_size " + iconSizeDp);
                    // Square icons, sized by an integer resource in dp and converted to pixels,
                    // with a 7 dp right margin as the gap between icons.
                    layoutParams.height = layoutParams.width = mUtils.dpToPixels(mainActivity, iconSizeDp);
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                            mUtils.dpToPixels(mainActivity, 7), layoutParams.bottomMargin);
                    iconView.setLayoutParams(layoutParams);
                    // Carries InstallSource.NA together with the app id, which AppEntry stores as
                    // its label, so the click targets one app instead of a section.
                    iconView.setOnClickListener(getFilterClickListener(InstallSource.NA, appEntry.getLabel()));
                    icons.add(iconView);
                }
                for (int i = 0; i < icons.size(); i++) {
                    ImageView icon = icons.get(i);
                    recentlyScannedIconsLayout.addView(icon);
                    icon.requestLayout();
                }
            }

            // Uses the same scan result as the counters above.
            mUtils.updateDeepAnalysisProgress(progressBar, mainActivity, progressStatus, callback, scanResult);

            animateSections();
        } catch (Exception e) {
            LogServices.error("Failed to getLastSentAppList", e);
        }
    }

    /**
     * Pair i hides after 1500 + i*100 ms, so six sections finish at 1500, 1600, …, 2000 ms.
     * ShowWithAnimationRunnable is posted at 1500 ms.
     */
    private void animateSections() {
        for (int i = 0; i < loadingIndicators.size(); i++) {
            AVLoadingIndicatorView loadingIndicator = loadingIndicators.get(i);
            View mainLayout = mainLayouts.get(i);
            // Every resume posts a new set of runnables, and each new Handler is bound to the
            // current thread's Looper.
            new Handler().postDelayed(new HideLoaderRunnable(this, loadingIndicator, mainLayout), 1500 + (i * 100));
        }

        new Handler().postDelayed(new ShowWithAnimationRunnable(this), 1500);
    }

    public void setCallback(RiskResult callback) {
        this.callback = callback;
    }

    /**
     * Read in initViews, so it must be set before onViewCreated for the section to exist. After
     * that it only changes the detected count, which is applied only when the section was built.
     */
    public void setMalwareList(ArrayList<BasicThreatModel> malwareList) {
        this.malwareList = malwareList;
    }
}
