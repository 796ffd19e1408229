/*
 * Drives the main status screen: it counts the malware detector's threats by type and risk level,
 * then shows a safe, low-risk, high-risk or failure state with a matching ripple, status circle,
 * title and category badges, and it runs a staged scan display. When no scan is running, onResume
 * either refreshes the screen through updateUI or, if the activity is not initialized, starts an
 * initial scan. startScan switches to the scanning views, and onScanEnd restores them and calls
 * updateUI again. Scan progress is held in scanState and scanInProgress, the last verdict in
 * scanResult, and the open detail tab in openedTab. Callbacks that change the screen are posted
 * through runOnUiThread.
 */
package com.obvoza.components.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.google.inject.Inject;
import com.obvoza.app_manager.AppListManager;
import com.obvoza.app_manager.AppScanResult;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.IntentRescheduler;
import com.obvoza.common.animation.Animations;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.logging.rotating.LogCategory;
import com.obvoza.common.logging.rotating.RotatingLogsManager;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.util.DeviceConfigurationManager;
import com.obvoza.common.util.FlavourUtils;
import com.obvoza.common.util.NetworkUtils;
import com.obvoza.common.util.ScanRandomizer;
import com.obvoza.components.callbacks.Refreshable;
import com.obvoza.components.categories.fragments.MyAppsFragment;
import com.obvoza.components.categories.fragments.MyDeviceFragment;
import com.obvoza.components.categories.fragments.MyNetworkFragment;
import com.obvoza.components.receivers.ZipResultReceiver;
import com.obvoza.components.services.LogsUploaderService;
import com.obvoza.components.services.app_process.AppListProcessor;
import com.obvoza.components.services.device_info.DevicePropService;
import com.obvoza.device_detection.arp_poisoning.WifiMitmManager;
import com.obvoza.device_info.DeviceInfoScheduler;
import com.obvoza.malware.MalwareDetection;
import com.obvoza.malware.MalwareListener;
import com.obvoza.policy.DescriptionsManager;
import com.obvoza.policy.PolicyManager;
import com.obvoza.policy.enums.RiskLevel;
import com.obvoza.resources.AnimRes;
import com.obvoza.resources.ColorRes;
import com.obvoza.resources.Dimens;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.Menus;
import com.obvoza.resources.StringRes;
import com.obvoza.server.LocalServer;
import com.obvoza.server.ServerListener;
import com.obvoza.sms.SMSObserverManager;
import com.obvoza.status_update.IndicatorListener;
import com.obvoza.status_update.IndicatorType;
import com.obvoza.status_update.WorkingIndicatorManager;
import com.dalsato.mobile_shared.enums.ThreatType;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.PropertyInfo;
import com.skyfishjy.library.RippleBackground;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Acts as its own listener for touches, refresh, malware changes, server events, the working
 * indicator and panel slides. The registrations in onViewCreated, startBackgroundServices and
 * onResume all pass this, and onPause and onStop remove the malware, server and indicator
 * registrations.
 */
public class MainScreenFragment extends MainActivityFragment implements View.OnTouchListener, Refreshable,
        MalwareListener, ServerListener, IndicatorListener, PanelSlideListener {

    /**
     * Passed as the caller tag to countAnalyzedApps and AppListProcessor.createIntent.
     */
    private static final String TAG = MainScreenFragment.class.getSimpleName();
    public static String fragmentTag = "MainScreenFragment";
    /**
     * Badge views returned by setupCircle; classifyThreats sets their count, colour and visibility
     * on every refresh.
     */
    TextView deviceBadge;
    TextView networkBadge;
    TextView appsBadge;
    View appsCircleView;
    View networkCircleView;
    View deviceCircleView;
    /**
     * Progress text size saved before an initial scan sets it to 0; a non-initial scan puts this
     * size back.
     */
    private int progressTextSize;
    /**
     * Last verdict on screen. applyScanResult sets it for counted results and updateUIAfterFailure
     * sets it for failure and BLOCKED results; onTouch and resolveFailureState read it. It stays
     * null until one of those runs.
     */
    private RiskResult scanResult;
    @InjectView(tag = "top_title_layout")
    ViewGroup topTitleLayout;
    @InjectView(tag = "top_title_image")
    ImageView topTitleImage;
    @InjectView(tag = "top_title_view")
    TextView topTitleView;
    @InjectView(tag = "text_switcher")
    TextSwitcher textSwitcher;
    @InjectView(tag = "lastTime")
    TextView lastTimeText;
    @InjectView(tag = "progressbar")
    CircleProgressView progressBar;
    @InjectView(tag = "progressbarView")
    FrameLayout progressBarView;
    @InjectView(tag = "circle_background_with_dash")
    View circleBackgroundWithDash;
    @InjectView(tag = "lowRiskRipple")
    RippleBackground lowRiskRipple;
    @InjectView(tag = "highRiskRipple")
    RippleBackground highRiskRipple;
    @InjectView(tag = "safeRipple")
    RippleBackground safeRipple;
    @InjectView(tag = "scanRipple")
    RippleBackground scanRipple;
    @InjectView(tag = "sliding_layout")
    SlidingUpPanelLayout slidingLayout;
    @InjectView(tag = "bottomLinearLayout")
    LinearLayout bottomLinearLayout;
    @InjectView(tag = "cancelScan")
    Button cancelScanButton;
    @InjectView(tag = "statusCircle")
    ImageView statusCircle;
    @InjectView(tag = "statusView")
    RelativeLayout statusView;
    @InjectView(tag = "statusIcon")
    ImageView statusIcon;
    @InjectView(tag = "innerStatusLayout")
    LinearLayout innerStatusLayout;
    @InjectView(tag = "threatCountText")
    TextView threatCountText;
    @InjectView(tag = "threatDetectedCounterText")
    TextView threatDetectedCounterText;
    @InjectView(tag = "tapToScanLayout")
    FrameLayout tapToScanLayout;
    @InjectView(tag = "bottom_message_layout")
    FrameLayout bottomMessageLayout;
    @InjectView(tag = "bottom_message_title")
    TextView bottomMessageTitle;
    @InjectView(tag = "bottom_message_sub_title")
    TextView bottomMessageSubTitle;
    @InjectView(tag = "check_point_logo")
    ImageView checkPointLogo;
    @Inject
    IntentRescheduler _intentRescheduler;
    @Inject
    LocalServer _localServerService;
    /**
     * Holds the receiver for the most recent send-logs request.
     */
    private ZipResultReceiver logsReceiver;
    /**
     * Type codes for animateStatusTransition; the press (0) and release (3) codes are passed as
     * literals instead.
     */
    private int scanStartAnimation = 1;
    private int scanEndAnimation = 2;
    /**
     * Created by startScanTimeout, so it stays null until the first initial scan; stopScanTimeout
     * checks for that.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    @Inject
    AppPrefs mPersistenceManager;
    @Inject
    AppListManager mAppList;
    @Inject
    DescriptionsManager mDescriptionsManager;
    @Inject
    DeviceConfigurationManager mDeviceConfigurationManager;
    @Inject
    DeviceInfoScheduler mDeviceInfoManager;
    @Inject
    FlavourUtils mFlavourUtils;
    @Inject
    RotatingLogsManager mLogsManager;
    @Inject
    MalwareDetection mMalwareDetection;
    @Inject
    NetworkUtils mNetworkUtils;
    @Inject
    PolicyManager mPolicyManager;
    @Inject
    SMSObserverManager mSMSObserverManager;
    @Inject
    TimeOutPersistenceManager mTimeOutPersistenceManager;
    @Inject
    DeviceNetworkHelper mUtils;
    @Inject
    WifiMitmManager mWifiMitmManager;
    @Inject
    WorkingIndicatorManager mWorkingIndicator;
    /**
     * Cleared when the scanning views appear and set when the end-of-scan animation starts.
     */
    boolean animationPending = false;
    Object stateLock = new Object();
    /**
     * Screen height read in onCreateView.
     */
    int screenSize = 0;
    /**
     * Holds -1 until onCreateView reads it from resources; it is the target scale when a scan
     * starts and the start scale when one ends.
     */
    private float scanningScale = -1.0f;
    private boolean pendingRefresh = false;
    boolean scanInProgress = false;
    boolean workingStopped = false;
    private boolean initialized = false;
    private boolean visible = false;
    private boolean timeoutPending = false;
    /**
     * Starts true, is cleared when an initial scan begins, and is set again only when a scan is
     * canceled after the first scan has completed.
     */
    private boolean scanResultsReady = true;
    /**
     * Current step of the scan display. RESTING means idle, and animateProgressBar advances it one
     * step per call.
     */
    LoadingStep scanState = LoadingStep.RESTING;
    /**
     * Replaced on each classifyThreats call and read by the detail openers, so a detail view shows
     * the lists from the last refresh.
     */
    private Map<ThreatType, ArrayList<BasicThreatModel>> threatsByType = new HashMap<>();
    boolean locked = false;
    private at.grabner.circleprogress.e progressAnimationListener = new ProgressStateListener(this);
    /**
     * -1 is the reset value written when a scan starts and when it ends.
     */
    float progressValue = -1.0f;
    private at.grabner.circleprogress.h progressChangeListener = new ProgressValueListener(this);
    /**
     * Detail tab last opened: 0 device, 1 apps, 2 network, -1 none. It is reopened on resume and
     * cleared by refresh.
     */
    public int openedTab = -1;

    public static MainScreenFragment newInstance() {
        return new MainScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // scanningScale is read here, before any scan can start, because animateStatusTransition
        // uses it as a scale target.
        super.onCreateView(inflater, container, savedInstanceState);
        LogServices.info("onCreateView");
        scanningScale = readScanningScale();
        screenSize = mUtils.getScreenHeight(getContext());

        return inflater.inflate(Layouts.main_screen_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The switcher's factory must be set before any scan step calls setText on it, because
        // TextSwitcher builds its two child views through the factory.
        setUpStatusSwitcher();
        appsCircleView = v.findViewById(Ids.appsCircle);
        deviceCircleView = v.findViewById(Ids.deviceCircle);
        networkCircleView = v.findViewById(Ids.networkCircle);
        // All four ripples animate continuously; showRipple decides which one is visible.
        lowRiskRipple.startRippleAnimation();
        highRiskRipple.startRippleAnimation();
        safeRipple.startRippleAnimation();
        scanRipple.startRippleAnimation();
        statusView.setOnTouchListener(this);
        // The progress listeners are created once, with the fragment, and are attached here to the
        // view's bar.
        progressBar.setOnAnimationStateChangedListener(progressAnimationListener);
        progressBar.setOnProgressChangedListener(progressChangeListener);
        tapToScanLayout.setOnClickListener(new RefreshClickListener(this));
        progressBar.setShowTextWhileSpinning(false);
        cancelScanButton.setOnClickListener(new StartScanClickListener(this));
        // The panel starts collapsed, and this fragment follows its slides to update the title.
        setUpSlider();
        slidingLayout.addPanelSlideListener(this);

        // This has to run after the three circle views are found, because setupCircle reads their
        // children.
        setUpCategoryCircles();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogServices.info(fragmentTag + " - onResume");
        try {
            // The title follows the panel: EXPANDED or ANCHORED counts as offset 1, and any other
            // state as 0.
            activity.showToolbar();
            setOptionsMenuVisible(true);
            PanelState panelState = slidingLayout.getPanelState();
            if (panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED) {
                LogServices.verbose("panelState: " + panelState);
                updateTitleForOffset(1.0f);
            } else {
                LogServices.verbose("panelState: " + panelState);
                updateTitleForOffset(0.0f);
            }

            // On every resume after the first, the tab that was open before the pause is rebuilt,
            // provided the panel is not collapsed.
            if (!activity.isFirstResume()) {
                LogServices.verbose("stop resume");
                openDetailsForTab(openedTab);
            }

            mWorkingIndicator.setListener(this);
            // Background services start only once the app is past its first run and has a device
            // configuration.
            if (!mPersistenceManager.isFirstRun() && mPersistenceManager.hasDeviceConfiguration()) {
                startBackgroundServices();
            }

            // A running scan keeps its own views. Otherwise an initialized activity gets a refresh
            // from current threats, and an uninitialized one starts the initial scan sequence.
            if (!scanInProgress) {
                if (activity == null || activity.isInitialized()) {
                    updateUI();
                } else {
                    initialize();
                }
            }
        } catch (Exception e) {
            // Any failure during resume is logged and swallowed, so a partly set up screen stays
            // as it is.
            LogServices.error("Failed to resume MainScreenFragment", e);
        }
    }

    /**
     * Counts into throwaway counters and keeps only the overall verdict; it still refreshes
     * threatsByType and the badges on the way.
     */
    private RiskResult buildScanResult() {
        return classifyThreats(new LayoutState(this), new LayoutState(this), new LayoutState(this));
    }

    /**
     * The checks run in order, and each hit calls updateUIAfterFailure, so a later hit overwrites
     * the screen an earlier one set. The first-run check and the app-count check run no matter
     * what the first two found. Returns true if any check hit.
     */
    private boolean checkConnectivityErrors(boolean appsIssues, RiskResult result) {
        boolean error = false;
        if (!mUtils.checkInternetAccess(false)) {
            updateUIAfterFailure(ScreenState.NO_INTERNET_CONNECTIVITY, result);
            error = true;
            LogServices.warning("no internet connectivity");
        } else if (_localServerService.isActive()) {
            updateUIAfterFailure(ScreenState.CLIENT_TOO_OLD, result);
            error = true;
            LogServices.warning("client version is too old");
        }

        if (mPersistenceManager.isFirstRun()) {
            updateUIAfterFailure(ScreenState.DEVICE_REMOVED, result);
            error = true;
            LogServices.warning("This is the first run, it means that the device is removed");
        } else {
            // Example: 40 analyzed of 50 new apps shows a running-scan state. So does 0 analyzed,
            // even when the new count is also 0.
            AppScanResult scanResult = mAppList.loadScanResult();
            int analyzedApps = mUtils.countAnalyzedApps(TAG, scanResult, true);
            int totalApps = scanResult.getNewCount();

            if (analyzedApps < totalApps || analyzedApps == 0) {
                // Which running state appears depends on whether a first scan has been recorded as
                // completed.
                updateUIAfterFailure(
                        mPersistenceManager.isFirstScanCompleted() ? ScreenState.SCAN_RUNNING
                                : ScreenState.FIRST_SCAN_RUNNING, result);
                LogServices.warning(
                        String.format("number of analyzed apps %s is lower than total number of apps %s", analyzedApps,
                                totalApps));
                error = true;
            }
        }
        return error;
    }

    @Override
    public void onPause() {
        // The malware and server listeners are removed before the scan is handled. A running scan
        // ends as canceled, which also refreshes the UI through updateUI.
        LogServices.verbose("cancel scan - fragment pause");
        _localServerService.removeListener(this);
        mMalwareDetection.removeListener(this);
        if (scanInProgress) {
            onScanEnd(true);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Pairs with setListener in onResume and startBackgroundServices.
        mWorkingIndicator.clearListener();
        super.onStop();
    }

    final void startBackgroundServices() {
        LogServices.info("Starting alarm manager for device properties");
        // The device-property service is scheduled 5000 ms out under the key PROPERTIES_ON_START.
        _intentRescheduler.scheduleIntent(new Intent(activity, DevicePropService.class),
                "PROPERTIES_ON_START", 5000L);
        mSMSObserverManager.startSmsService();
        mMalwareDetection.addListener(this);
        LogServices.info("add local server listener to " + _localServerService);
        _localServerService.addListener(this);
        // The indicator's current state goes through onStarted or onStopped straight away, then
        // the listener is set.
        if (mWorkingIndicator.isWorking()) {
            onStarted(IndicatorType.General, "");
        } else {
            onStopped(IndicatorType.General);
        }
        mWorkingIndicator.setListener(this);
    }

    private float readScanningScale() {
        TypedValue outValue = new TypedValue();
        // With resolveRefs true, getValue follows resource references to the final value; getFloat
        // expects that value to be a float resource.
        activity.getResources().getValue(Dimens.scanning_scale_size, outValue, true);
        return outValue.getFloat();
    }

    private void setUpCategoryCircles() {
        // Each circle gets its title, icon and click listener and returns its badge, which
        // classifyThreats later fills.
        appsBadge =
                setupCircle(appsCircleView, activity.getString(StringRes.my_apps), Drawables.apps,
                        new ShowDetailsClickListener(this));

        networkBadge =
                setupCircle(networkCircleView, activity.getString(StringRes.my_network), Drawables.network,
                        new ShowHistoryClickListener(this));

        deviceBadge =
                setupCircle(deviceCircleView, activity.getString(StringRes.my_device), Drawables.device,
                        new ShowSettingsClickListener(this));
    }

    /**
     * Expects rootView to contain circleText, categoryImage and circleBadge children; the returned
     * badge is the circleBadge view.
     */
    private TextView setupCircle(View rootView, String circleTitle, int circleImage,
                                 View.OnClickListener onClickListener2) {
        ((TextView) rootView.findViewById(Ids.circleText)).setText(circleTitle);
        ((ImageView) rootView.findViewById(Ids.categoryImage)).setImageResource(circleImage);
        rootView.setOnClickListener(onClickListener2);

        return (TextView) rootView.findViewById(Ids.circleBadge);
    }

    private void setUpSlider() {
        LogServices.verbose("setUpSlider start");
        // Every new view starts with the panel collapsed, which onResume then maps to title offset
        // 0.
        slidingLayout.setPanelState(PanelState.COLLAPSED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogServices.info("onDestroy");
    }

    /**
     * HI adds one to state.height and MD adds one to state.width. Any other level is not counted,
     * so it affects neither the badges nor the totals.
     */
    private void countRisk(RiskLevel risk, LayoutState state) {
        switch (risk) {
            case HI:
                state.height++;
                return;
            case MD:
                state.width++;
                return;
            default:
                return;
        }
    }

    /**
     * Recomputes everything from the detector's current threats and then lets
     * checkConnectivityErrors replace the screen with a failure state. The counted verdict is
     * applied only when no check fires.
     */
    final void updateUI() {
        LogServices.verbose("updateUI started");
        statusView.setEnabled(true);

        LayoutState networkFactor = new LayoutState(this);
        LayoutState deviceFactor = new LayoutState(this);
        LayoutState appFactor = new LayoutState(this);
        RiskResult scanResult = classifyThreats(networkFactor, deviceFactor, appFactor);

        // Example: apps with 1 HI, device with 1 MD and nothing on the network give totalThreats 2
        // and HIGH_RISK, so the plural high-risk title and a counter of 2 appear.
        int numberOfApps = appFactor.height + appFactor.width;
        int numberOfDevice = deviceFactor.height + deviceFactor.width;
        int numberOfNetwork = networkFactor.height + networkFactor.width;

        int totalThreats = numberOfApps + numberOfDevice + numberOfNetwork;
        boolean appsIssues = numberOfNetwork > 0;

        // The last scan time is refreshed even when a failure state follows.
        displayLastScanTime();

        boolean connectivityError =
                checkConnectivityErrors(appsIssues, scanResult);

        if (!connectivityError) {
            applyScanResult(scanResult, totalThreats);
        } else {
            LogServices.verbose("we found errors and updated the UI accordingly");
        }
    }

    private RiskResult classifyThreats(LayoutState networkFactor, LayoutState deviceFactor,
                                       LayoutState appFactor) {
        // The loops expect the map to hold a list for each of APPLICATION, PROPERTY and
        // DEVICE_DETECTED_ATTRIBUTE; if a key is missing, get returns null and the for-each throws
        // NullPointerException.
        threatsByType = mMalwareDetection.getMalwareByType();

        for (BasicThreatModel threat : threatsByType.get(ThreatType.APPLICATION)) {
            RiskLevel risk = mUtils.getThreatRiskLevel(threat);
            countRisk(risk, appFactor);
        }

        // PROPERTY threats are split: keys that isSpecialProperty accepts count toward the network
        // circle, and the rest toward the device circle. Each entry is cast to PropertyInfo, so
        // any other type under this key throws ClassCastException.
        for (BasicThreatModel threat : threatsByType.get(ThreatType.PROPERTY)) {
            RiskLevel risk = mUtils.getThreatRiskLevel(threat);
            PropertyInfo info = (PropertyInfo) threat;
            String key = info.getKey();
            if (mUtils.isSpecialProperty(key)) {
                countRisk(risk, networkFactor);
            } else {
                countRisk(risk, deviceFactor);
            }
        }

        for (BasicThreatModel threat : threatsByType.get(ThreatType.DEVICE_DETECTED_ATTRIBUTE)) {
            RiskLevel risk = mUtils.getThreatRiskLevel(threat);
            countRisk(risk, deviceFactor);
        }

        // For each circle, any HI makes it HIGH_RISK with a red badge; otherwise any MD makes it
        // LOW_RISK with a yellow badge; otherwise the badge hides. The badge number is HI plus MD,
        // so 2 HI and 1 MD shows a red 3.
        RiskResult networkFactorScan = RiskResult.SAFE;
        if (networkFactor.height > 0) {
            networkFactorScan = RiskResult.HIGH_RISK;
            networkBadge.setVisibility(View.VISIBLE);
            networkBadge.setText(String.valueOf(networkFactor.height + networkFactor.width));
            networkBadge.setBackgroundResource(Drawables.red_badge_circle);
        } else if (networkFactor.width > 0) {
            networkFactorScan = RiskResult.LOW_RISK;
            networkBadge.setVisibility(View.VISIBLE);
            networkBadge.setText(String.valueOf(networkFactor.height + networkFactor.width));
            networkBadge.setBackgroundResource(Drawables.yellow_badge_circle);
        } else {
            networkBadge.setVisibility(View.INVISIBLE);
        }

        RiskResult deviceFactorScan = RiskResult.SAFE;
        if (deviceFactor.height > 0) {
            deviceFactorScan = RiskResult.HIGH_RISK;
            deviceBadge.setVisibility(View.VISIBLE);
            deviceBadge.setText(String.valueOf(deviceFactor.height + deviceFactor.width));
            deviceBadge.setBackgroundResource(Drawables.red_badge_circle);
        } else if (deviceFactor.width > 0) {
            deviceFactorScan = RiskResult.LOW_RISK;
            deviceBadge.setVisibility(View.VISIBLE);
            deviceBadge.setBackgroundResource(Drawables.yellow_badge_circle);
            deviceBadge.setText(String.valueOf(deviceFactor.height + deviceFactor.width));
        } else {
            deviceBadge.setVisibility(View.INVISIBLE);
        }

        RiskResult appFactorScan = RiskResult.SAFE;
        if (appFactor.height > 0) {
            appFactorScan = RiskResult.HIGH_RISK;
            appsBadge.setVisibility(View.VISIBLE);
            appsBadge.setText(String.valueOf(appFactor.height + appFactor.width));
            appsBadge.setBackgroundResource(Drawables.red_badge_circle);
        } else if (appFactor.width > 0) {
            appFactorScan = RiskResult.LOW_RISK;
            appsBadge.setVisibility(View.VISIBLE);
            appsBadge.setBackgroundResource(Drawables.yellow_badge_circle);
            appsBadge.setText(String.valueOf(appFactor.height + appFactor.width));
        } else {
            appsBadge.setVisibility(View.INVISIBLE);
        }

        // The overall verdict is the worst circle verdict: HIGH_RISK over LOW_RISK over SAFE.
        RiskResult result = RiskResult.SAFE;
        if (appFactorScan == RiskResult.HIGH_RISK || deviceFactorScan == RiskResult.HIGH_RISK
                || networkFactorScan == RiskResult.HIGH_RISK) {
            result = RiskResult.HIGH_RISK;
        } else if (appFactorScan == RiskResult.LOW_RISK || deviceFactorScan == RiskResult.LOW_RISK
                || networkFactorScan == RiskResult.LOW_RISK) {
            result = RiskResult.LOW_RISK;
        }
        return result;
    }

    private void applyScanResult(RiskResult scanResult, int totalThreats) {
        // The verdict is stored before the views change, so onTouch acts on what is shown. Only
        // SAFE, LOW_RISK and HIGH_RISK change the views; any other value is only stored.
        this.scanResult = scanResult;
        switch (scanResult) {
            case SAFE:
                showSafeState();
                return;
            case LOW_RISK:
                showLowRiskState(totalThreats);
                return;
            case HIGH_RISK:
                showHighRiskState(totalThreats);
                return;
            default:
                return;
        }
    }

    private void displayLastScanTime() {
        // A stored time of 0 or less means no scan yet and blanks the label. Otherwise the time is
        // shown relative to now with minResolution 0, except that under one minute (for example
        // 30000 ms ago) the just-now string replaces it.
        long lastScanTime = mPersistenceManager.getLastAppScanTime();
        if (lastScanTime > 0) {
            Date date = new Date();
            long now = date.getTime();
            CharSequence displayString = DateUtils.getRelativeTimeSpanString(lastScanTime, now, 0);
            if (now - lastScanTime < DateUtils.MINUTE_IN_MILLIS) {
                displayString = activity.getString(StringRes.just_now);
            }
            LogServices.verbose("displayLastAppScan with " + displayString);
            lastTimeText.setText(displayString);
        } else {
            lastTimeText.setText("");
        }
    }

    /**
     * Has two modes. Initial shows the initializing views, starts the 300000 ms (five-minute)
     * timeout and walks the timed status steps. Non-initial cancels that timeout, restarts
     * scanState at STARTING with fresh random timings, advances the progress display one step and
     * starts the background check. The options menu is hidden for the whole run.
     */
    void startScan(boolean initial, boolean autoScan) {
        setOptionsMenuVisible(false);

        // A stored timeout is cleared before any new run.
        if (timeoutPending) {
            mTimeOutPersistenceManager.clearTimeout();
            timeoutPending = false;
        }

        // With no internet, no scan starts. onScanEnd runs first, so its updateUI cannot overwrite
        // the no-internet failure shown after it. An automatic scan without a device configuration
        // simply ends.
        if (mUtils.checkInternetAccess(false)) {
            if (autoScan && !mPersistenceManager.hasDeviceConfiguration()) {
                onScanEnd(false);
            } else {
                scanInProgress = true;
                showScanningViews(initial, autoScan);
                if (initial) {
                    setScanResultsReady(false);
                    startScanTimeout();
                    beginScanSequence();
                } else {
                    stopScanTimeout();
                    scanState = LoadingStep.STARTING;
                    progressValue = -1;
                    // New timings are drawn before animateProgressBar reads them for the first
                    // step.
                    ScanRandomizer.calculateRandomTimes();
                    animateProgressBar(false);
                    runScanInBackground();
                }
            }
        } else {
            onScanEnd(false);
            showFailureState(ScreenState.NO_INTERNET_CONNECTIVITY);
        }
    }

    /**
     * Initial mode sets the progress text size to 0 and hides the unit; it keeps the old size in
     * progressTextSize unless b() is not positive. Non-initial mode puts that size back and shows
     * the unit. Automatic scans skip the start scale animation and the bottom slide-in.
     */
    private void showScanningViews(boolean initial, boolean autoScan) {
        LogServices.verbose("scanInProgress = " + scanInProgress);
        cancelScanButton.setVisibility(View.VISIBLE);
        checkPointLogo.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        tapToScanLayout.setVisibility(View.GONE);
        bottomMessageLayout.setVisibility(View.GONE);
        animationPending = false;
        textSwitcher.setVisibility(View.VISIBLE);
        progressBarView.setVisibility(View.VISIBLE);
        if (initial) {
            topTitleView.setText(activity.getString(StringRes.initializing_title));
            progressTextSize = progressBar.b() > 0 ? progressBar.b() : progressTextSize;
            LogServices.verbose("init ProgressBarTextSize :" + progressTextSize);
            progressBar.setTextSize(0);
            progressBar.setUnitVisible(false);
            circleBackgroundWithDash.setVisibility(View.GONE);
            topTitleImage.setVisibility(View.GONE);
        } else {
            LogServices.verbose("scan ProgressBarTextSize :" + progressTextSize);
            progressBar.setTextSize(progressTextSize);
            progressBar.setUnitVisible(true);
            topTitleImage.setVisibility(View.GONE);
        }
        topTitleView.setTextColor(ContextCompat.getColor(activity, ColorRes.scanning_title_color));
        lastTimeText.setVisibility(View.GONE);
        if (!autoScan) {
            animateStatusTransition(scanStartAnimation, null);
        }
        innerStatusLayout.setVisibility(View.INVISIBLE);
        showRipple(scanRipple);
        statusCircle.setImageResource(Drawables.circleBackgroundWhileScanning);
        if (!autoScan) {
            setBottomLayoutVisible(true);
        }
    }

    /**
     * Reverses showScanningViews, clears scanInProgress and workingStopped, resets the bar to 0
     * and progressValue to -1, and finishes with updateUI. Results are marked ready only for a
     * canceled scan, and only once the first scan has completed.
     */
    void onScanEnd(boolean scanCanceled) {
        LogServices.verbose("onScanEnd start, scanCanceled:" + scanCanceled);
        setCirclesEnabled(true);

        scanInProgress = false;
        workingStopped = false;
        activity.setScanFinished(true);
        setOptionsMenuVisible(true);
        cancelScanButton.setVisibility(View.INVISIBLE);
        checkPointLogo.setVisibility(View.INVISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        textSwitcher.setVisibility(View.GONE);
        lastTimeText.setVisibility(View.VISIBLE);
        progressBarView.setVisibility(View.GONE);
        statusCircle.setVisibility(View.VISIBLE);
        scanRipple.setVisibility(View.GONE);
        setBottomLayoutVisible(false);

        // This runs the end-of-scan scale animation, from scanningScale back to 1.
        onScanStarted();
        progressValue = -1;
        if (scanCanceled && mPersistenceManager.isFirstScanCompleted()) {
            setScanResultsReady(true);
        }

        updateUI();
    }

    private void setBottomLayoutVisible(boolean shouldShow) {
        // Both directions use the same animateSlide call; shouldShow chooses whether the layout
        // slides in or out.
        Animations.animateSlide(bottomLinearLayout, shouldShow, 0, 400, 350, 0L, null, null);
    }

    private void setUpStatusSwitcher() {
        Context context = activity.getApplicationContext();
        textSwitcher.setInAnimation(context, AnimRes.slide_up_from_bottom);
        textSwitcher.setOutAnimation(context, AnimRes.slide_up_from_middle);
        textSwitcher
                .setFactory(new SubtitleViewFactory(this, context));
    }

    private void initialize() {
        // Starts an initial scan that the user sees, with autoScan false, so the start animation
        // and the bottom panel are shown.
        LogServices.verbose("initialize starts");
        startScan(true, false);
    }

    private void beginScanSequence() {
        // The initializing sequence always begins with the connectivity step.
        showNetworkConnectivityState();
    }

    private void showNetworkConnectivityState() {
        // Each step method shows its message and sets scanState to its own step before scheduling,
        // so the posted PendingActionRunnable sees the step just entered.
        textSwitcher.setText(activity.getString(StringRes.checking_network_connectivity));
        scanState = LoadingStep.NETWORK_CONNECTIVITY;
        scheduleNextStep();
    }

    final void updateDeviceSettingsStep() {
        textSwitcher.setText(activity.getString(StringRes.updating_device_settings));
        scanState = LoadingStep.UPDATE_DEVICE_CONFIG;
        scheduleNextStep();
    }

    final void updatePolicyStep() {
        textSwitcher.setText(activity.getString(StringRes.updating_security_policy));
        scanState = LoadingStep.UPDATE_POLICY;
        // The policy download is requested with priority 0, and the next step is scheduled right
        // after the request.
        mPolicyManager.downloadPolicyWithPriority(0);
        scheduleNextStep();
    }

    final void updateThreatDescriptionsStep() {
        textSwitcher.setText(activity.getString(StringRes.updating_threat_factors_descriptions));
        scanState = LoadingStep.UPDATE_TF_DESCRIPTIONS;
        // The descriptions download is requested the same way as the policy, with priority 0.
        mDescriptionsManager.downloadDescriptionsWithPriority(0);
        scheduleNextStep();
    }

    private void scheduleNextStep() {
        // new Handler() binds to the calling thread's looper, so this needs a thread that has one.
        // The runnable fires 2500 ms later.
        new Handler().postDelayed(new PendingActionRunnable(this), 2500L);
    }

    final void startAppsScan() {
        LogServices.info("Starting manual apps scan");
        // startService returns once the request is handed to the system; AppListProcessor does the
        // app scan.
        Intent scanIntent = AppListProcessor
                .createIntent(activity.getApplicationContext(), true, false, false, TAG);
        activity.startService(scanIntent);
    }

    final void startPropertiesScan() {
        LogServices.info("Starting manual properties scan");
        mDeviceInfoManager.forceDeviceProperties(1);
    }

    final void startNetworkScan() {
        LogServices.info("Starting manual network scan");
        // The network check is scheduled only while on Wi-Fi; otherwise this method only logs.
        if (mUtils.isConnectedToWifi()) {
            mWifiMitmManager.scheduleOnConnectivityChange(true);
        }
    }

    /**
     * Each call advances scanState one step and starts that step's bar animation and message:
     * STARTING to FETCH_APP_LIST (0 to firstPartTarget), then INSTALLED_APPS (to
     * secondPartTarget), NETWORK (to thirdPartTarget), DEVICE_SETTINGS (to 100), and finally
     * RESTING. Returns true only from RESTING or when leaving DEVICE_SETTINGS. synchronized stops
     * two callers from advancing the same step twice.
     */
    final synchronized boolean animateProgressBar(boolean runInBackground) {
        LogServices.verbose("animateProgressBar ,mCurrentState: " + scanState);
        boolean finish = false;
        boolean fullScanComplete = mPersistenceManager.isFirstScanCompleted();
        switch (scanState) {
            case RESTING:
                finish = true;
                break;
            case STARTING:
                scanState = LoadingStep.FETCH_APP_LIST;
                // The first part lasts firstPartDuration once a first scan has completed, and
                // firstPartFullScanDuration before that.
                long appScanPhaseTime = (fullScanComplete ? ScanRandomizer.firstPartDuration
                        : ScanRandomizer.firstPartFullScanDuration);
                LogServices.verbose(
                        String.format("moving to state %s from: %s to %s duration %s", scanState, 0,
                                ScanRandomizer.firstPartTarget, appScanPhaseTime));

                progressBar.setValueAnimated(0, ScanRandomizer.firstPartTarget, appScanPhaseTime);
                textSwitcher.setText(activity.getString(StringRes.fetch_app_list_message));
                break;
            case FETCH_APP_LIST:
                scanState = LoadingStep.INSTALLED_APPS;
                LogServices.verbose(String
                        .format("moving to state %s from: %s to %s duration %s", scanState,
                                ScanRandomizer.firstPartTarget, ScanRandomizer.secondPartTarget,
                                ScanRandomizer.secondPartDuration));

                // Later steps pass only a target and a duration, while the first step passes 0 as
                // an explicit start.
                progressBar.setValueAnimated(ScanRandomizer.secondPartTarget, ScanRandomizer.secondPartDuration);
                textSwitcher.setText(activity.getString(StringRes.installed_apps_message));
                break;
            case INSTALLED_APPS:
                scanState = LoadingStep.NETWORK;
                LogServices.verbose(String
                        .format("moving to state %s from: %s to %s duration %s", scanState,
                                ScanRandomizer.secondPartTarget, ScanRandomizer.thirdPartTarget,
                                ScanRandomizer.thirdPartDuration));

                progressBar.setValueAnimated(ScanRandomizer.thirdPartTarget, ScanRandomizer.thirdPartDuration);
                textSwitcher.setText(activity.getString(StringRes.connected_wifi_network));
                break;
            case NETWORK:
                scanState = LoadingStep.DEVICE_SETTINGS;
                LogServices.verbose(String
                        .format("moving to state %s from: %s to %s duration %s", scanState,
                                ScanRandomizer.thirdPartTarget, 100, ScanRandomizer.finalPartDuration));

                progressBar.setValueAnimated(100, ScanRandomizer.finalPartDuration);
                textSwitcher.setText(activity.getString(StringRes.device_security_settings));
                break;
            case DEVICE_SETTINGS:
                scanState = LoadingStep.RESTING;
                finish = true;
                break;
            default:
                break;
        }
        return finish;
    }

    private void startScanTimeout() {
        // Posts the timeout check 300000 ms (five minutes) ahead on a new Handler bound to the
        // calling thread.
        progressBar.setShowTextWhileSpinning(false);
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(getScanTimeoutRunnable(), 300000L);
        progressBar.e();
    }

    private Runnable getScanTimeoutRunnable() {
        // The runnable is created once and reused, because removeCallbacks removes only posts of
        // the same instance.
        if (timeoutRunnable == null) {
            timeoutRunnable = new DeferredCheckRunnable(this);
        }
        return timeoutRunnable;
    }

    private void stopScanTimeout() {
        progressBar.d();
        // Before any initial scan the handler is null, and only the progress bar call runs.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(getScanTimeoutRunnable());
        }
    }

    final void openDeviceDetails() {
        try {
            // The PROPERTY threats go in as device threats and the DEVICE_DETECTED_ATTRIBUTE
            // threats go in through setAppThreats. On an error the failure is logged and openedTab
            // stays 0.
            openedTab = 0;
            MyDeviceFragment myDeviceFragment = new MyDeviceFragment();
            ArrayList<BasicThreatModel> propertiesThreats = threatsByType.get(ThreatType.PROPERTY);
            ArrayList<BasicThreatModel> detectedAttributesThreats =
                    threatsByType.get(ThreatType.DEVICE_DETECTED_ATTRIBUTE);
            myDeviceFragment.setDeviceThreats(propertiesThreats);
            myDeviceFragment.setAppThreats(detectedAttributesThreats);
            showDetailFragment(myDeviceFragment, MyDeviceFragment.TAG);
        } catch (Exception e) {
            LogServices.error("Failed to open MyDeviceFragment", e);
        }
    }

    final void openAppsDetails() {
        try {
            // Index 1 makes openDetailsForTab rebuild this tab on resume; the current scanResult
            // goes to the fragment as well.
            openedTab = 1;
            MyAppsFragment myAppsFragment = new MyAppsFragment();
            ArrayList<BasicThreatModel> appsThreats = threatsByType.get(ThreatType.APPLICATION);
            myAppsFragment.setMalwareList(appsThreats);
            myAppsFragment.setCallback(scanResult);
            showDetailFragment(myAppsFragment, MyAppsFragment.TAG);
        } catch (Exception e) {
            LogServices.error("Failed to open MyAppsFragment", e);
        }
    }

    final void openNetworkDetails() {
        try {
            // Index 2 is the network tab, and the fragment receives the whole PROPERTY list.
            openedTab = 2;
            MyNetworkFragment myNetworkFragment = new MyNetworkFragment();
            ArrayList<BasicThreatModel> networkThreatList = threatsByType.get(ThreatType.PROPERTY);
            myNetworkFragment.setThreatModels(networkThreatList);
            showDetailFragment(myNetworkFragment, MyNetworkFragment.TAG);
        } catch (Exception e) {
            LogServices.error("Failed to open MyNetworkFragment", e);
        }
    }

    public void onCancelClicked() {
        // Ends the scan as canceled, so results become ready again only if a first scan has
        // completed.
        LogServices.verbose("Cancel has clicked");
        onScanEnd(true);
    }

    public void onResolveClicked() {
        LogServices.verbose("Resolve button was clicked");
        activity.openThreatCenter(false);
    }

    @Override
    public void refresh() {
        // openedTab is cleared so the next resume does not reopen a tab.
        openedTab = -1;
        slidingLayout.setPanelState(PanelState.COLLAPSED);
    }

    /**
     * Returns true when it closed an expanded panel or an open tab. A running scan is canceled,
     * but false is still returned, so the caller treats the press as not handled.
     */
    public boolean handleBackPress() {
        if (slidingLayout.getPanelState().equals(PanelState.EXPANDED)
                || openedTab != -1) {
            refresh();
            return true;
        } else if (scanInProgress) {
            onScanEnd(true);
        }
        return false;
    }


    private void openDetailsForTab(int openedTab) {
        PanelState state = slidingLayout.getPanelState();
        // Acts only when the panel is not collapsed; -1 or any other index does nothing.
        if (state != PanelState.COLLAPSED) {
            LogServices.verbose("panelState: " + state);
            switch (openedTab) {
                case 0:
                    openDeviceDetails();
                    return;
                case 1:
                    openAppsDetails();
                    return;
                case 2:
                    openNetworkDetails();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * While a scan runs, returns false so the press is not consumed. ACTION_DOWN shrinks the
     * status view to 0.9 and disables the category circles. Returning true on it is what delivers
     * the following ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (scanInProgress) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animateStatusTransition(0, null);
                setCirclesEnabled(false);
                return true;
            case MotionEvent.ACTION_UP:
                // Risk results open the threat center and safe results start a new initial scan.
                // BLOCKED or a null result only restores the status view on release.
                if (RiskResult.HIGH_RISK.equals(scanResult) || RiskResult.LOW_RISK.equals(scanResult)
                        || RiskResult.FAILURE_HIGH_RISK.equals(scanResult) || RiskResult.FAILURE_LOW_RISK
                        .equals(scanResult)) {
                    onResolveClicked();
                } else if (RiskResult.FAILURE_SECURE.equals(scanResult) || RiskResult.SAFE.equals(scanResult)) {
                    startScan(true, false);
                    return true;
                }
                // A risk result also gets here after the threat center opens, so the status view
                // still returns to full scale.
                animateStatusTransition(3, null);
                setCirclesEnabled(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                animateStatusTransition(3, null);
                setCirclesEnabled(true);
                return true;
            default:
                return false;
        }
    }

    /**
     * The circles are disabled while the status view is pressed and enabled again on release,
     * cancel or scan end.
     */
    private void setCirclesEnabled(boolean isEnabled) {
        deviceCircleView.setEnabled(isEnabled);
        appsCircleView.setEnabled(isEnabled);
        networkCircleView.setEnabled(isEnabled);
    }

    /**
     * Returns a three-way Boolean: true for a captive network, null when the check hit a network
     * error, and false otherwise. Callers must check for null before unboxing.
     */
    final Boolean checkCaptivePortal() {
        Boolean isWalledGarden = false;
        NetworkUtils.CaptiveResult captiveResult = mNetworkUtils.isCaptiveNetwork();
        if (captiveResult.isCaptive()) {
            isWalledGarden = true;
            LogServices.info("WalledGarden detected, not a valid attack");
        } else if (captiveResult.isNetworkError()) {
            LogServices.warning("Failed to perform captive check, reporting as error");
            isWalledGarden = null;
        }
        return isWalledGarden;
    }

    public void runScanInBackground() {
        // Each call starts a new thread running CaptivePortalCheckRunnable, so the network check
        // does not block the caller.
        new Thread(new CaptivePortalCheckRunnable(this)).start();
    }

    /**
     * Type 0 shrinks from 1.0 to 0.9 on press; type 1 goes from 0.9 to scanningScale when a scan
     * starts; type 2 goes from scanningScale to 1.0 when it ends; type 3 goes from 0.9 to 1.0 on
     * release. Other types do nothing. The status view and all four ripples get the same 400 ms
     * overshoot scale so they stay aligned, and action runs only from the status view's animation.
     */
    private void animateStatusTransition(int type, final Runnable action) {
        float startScale = -1.0f;
        float endScale = -1.0f;
        boolean needAnimate = true;
        OvershootInterpolator interpolator = new OvershootInterpolator();
        if (type == 0) {
            startScale = 1.0f;
            endScale = 0.9f;
        } else if (type == scanStartAnimation) {
            startScale = 0.9f;
            endScale = scanningScale;
        } else if (type == scanEndAnimation) {
            startScale = scanningScale;
            endScale = 1.0f;
        } else if (type == 3) {
            startScale = 0.9f;
            endScale = 1.0f;
        } else {
            needAnimate = false;
        }
        if (needAnimate) {
            int duration = 400;
            long delay = 0;
            Animations.animateScale(statusView, startScale, endScale, duration, 0, delay, interpolator, action);

            Animations.animateScale(highRiskRipple, startScale, endScale, duration, 0, delay, interpolator, null);
            Animations.animateScale(lowRiskRipple, startScale, endScale, duration, 0, delay, interpolator, null);
            Animations.animateScale(safeRipple, startScale, endScale, duration, 0, delay, interpolator, null);
            Animations.animateScale(scanRipple, startScale, endScale, duration, 0, delay, interpolator, null);
        }
    }

    void showFailureState(ScreenState errorType) {
        // Recounts threats so the failure state carries the current risk; for example,
        // NO_INTERNET_CONNECTIVITY with a high-risk count becomes FAILURE_HIGH_RISK.
        updateUIAfterFailure(errorType, buildScanResult());
    }

    /**
     * First sets the bottom message and picks scanResult from the error, then styles the screen
     * from scanResult. BLOCKED is red, with no tap-to-scan and a disabled status view;
     * FAILURE_HIGH_RISK is red; anything else keeps the yellow warning look. Every path zeroes the
     * threat counter, hides the last scan time and shows the bottom message, and exceptions are
     * only logged.
     */
    private void updateUIAfterFailure(ScreenState error, RiskResult riskResult) {
        boolean isScanAllowed = false;
        LogServices.verbose("updateUIAfterFailure started with errorType:" + error);

        try {
            String titleText = activity.getString(StringRes.scan_failed);
            // Server errors put their number into error_number_placeholder. DEVICE_REMOVED and
            // CLIENT_TOO_OLD force BLOCKED and hide tap-to-scan, and the two running states switch
            // the title to scan in progress.
            switch (error) {
                case SERVER_DOWN:
                    bottomMessageTitle.setText(activity.getString(StringRes.server_error_message_title));
                    bottomMessageSubTitle.setText(
                            String.format(activity.getString(StringRes.error_number_placeholder), "502"));
                    scanResult = resolveFailureState(riskResult);

                    break;
                case SERVER_PARTIALLY_DOWN:
                    bottomMessageTitle.setText(activity.getString(StringRes.server_error_message_title));
                    bottomMessageSubTitle.setText(
                            String.format(activity.getString(StringRes.error_number_placeholder), "510"));
                    scanResult = resolveFailureState(riskResult);

                    break;
                case MISSING_DEVICE_CONFIGURATION:
                    bottomMessageTitle.setText(activity.getString(StringRes.server_error_message_title));
                    bottomMessageSubTitle.setText(
                            String.format(activity.getString(StringRes.error_number_placeholder), "403"));
                    scanResult = resolveFailureState(riskResult);

                    break;
                case DEVICE_REMOVED:
                    bottomMessageTitle.setText(activity.getString(StringRes.device_removed_message_title));
                    bottomMessageSubTitle.setText("");
                    scanResult = RiskResult.BLOCKED;
                    tapToScanLayout.setVisibility(View.GONE);

                    break;
                case CLIENT_TOO_OLD:
                    bottomMessageTitle.setText(activity.getString(StringRes.client_too_old_message_title));
                    bottomMessageSubTitle.setText(activity.getString(StringRes.client_too_old_message_sub_title));
                    scanResult = RiskResult.BLOCKED;
                    tapToScanLayout.setVisibility(View.GONE);

                    break;
                case NO_INTERNET_CONNECTIVITY:
                    bottomMessageTitle.setText(activity.getString(StringRes.no_internet_connectivity_message_title));
                    bottomMessageSubTitle.setText(
                            activity.getString(StringRes.no_internet_connectivity_message_sub_title));
                    scanResult = resolveFailureState(riskResult);

                    break;
                case SCAN_RUNNING:
                    titleText = activity.getString(StringRes.scan_in_progress);
                    bottomMessageTitle.setText(activity.getString(StringRes.scan_running_message_title));
                    bottomMessageSubTitle.setText(activity.getString(StringRes.first_scan_running_message_sub_title));
                    scanResult = resolveFailureState(riskResult);

                    break;
                case FIRST_SCAN_RUNNING:
                    titleText = activity.getString(StringRes.scan_in_progress);
                    bottomMessageTitle.setText(activity.getString(StringRes.first_scan_running_message_title));
                    bottomMessageSubTitle.setText(activity.getString(StringRes.first_scan_failed_message_sub_title));
                    scanResult = resolveFailureState(riskResult);

                    break;
                default:
                    break;
            }
            int color = ContextCompat.getColor(activity, ColorRes.risk_title_color);
            ContextCompat.getDrawable(activity, Drawables.warning_icon);
            RippleBackground ripple = lowRiskRipple;
            int resource = Drawables.circle_background_with_yellow_edge;
            int statusDrawable = Drawables.scan_warning;
            // An error the first switch does not handle leaves scanResult unchanged; if it is
            // still null, it takes riskResult.
            if (scanResult == null) {
                scanResult = riskResult;
            }
            boolean isTapToScanVisible;
            switch (scanResult) {
                case BLOCKED:
                    titleText = activity.getString(StringRes.device_not_secured);
                    color = ContextCompat.getColor(activity, ColorRes.threat_title_color);
                    ContextCompat.getDrawable(activity, Drawables.error);
                    ripple = highRiskRipple;
                    resource = Drawables.circle_background_with_red_edge;
                    statusDrawable = Drawables.scan_error;
                    isTapToScanVisible = false;
                    break;
                case FAILURE_HIGH_RISK:
                    color = ContextCompat.getColor(activity, ColorRes.threat_title_color);
                    ContextCompat.getDrawable(activity, Drawables.error);
                    ripple = highRiskRipple;
                    resource = Drawables.circle_background_with_red_edge;
                    statusDrawable = Drawables.scan_error;
                    isScanAllowed = true;
                    isTapToScanVisible = true;
                    break;
                default:
                    isScanAllowed = true;
                    isTapToScanVisible = true;
                    break;
            }
            topTitleView.setText(titleText);
            topTitleView.setTextColor(color);
            showRipple(ripple);
            statusCircle.setImageResource(resource);
            statusIcon.setImageResource(statusDrawable);
            statusIcon.setVisibility(View.VISIBLE);
            lastTimeText.setVisibility(View.GONE);
            updateThreatCounter(0, false);
            tapToScanLayout.setVisibility(isTapToScanVisible ? View.VISIBLE : View.GONE);
            bottomMessageLayout.setVisibility(View.VISIBLE);
            bottomMessageTitle.setTextColor(color);
            bottomMessageSubTitle.setTextColor(color);
            statusView.setEnabled(isScanAllowed);
        } catch (Exception e) {
            LogServices.error("Failed to update UI after failure", e);
        }
    }

    /**
     * High is checked before low: HIGH_RISK now or FAILURE_HIGH_RISK before gives
     * FAILURE_HIGH_RISK, the same test for low gives FAILURE_LOW_RISK, and anything else gives
     * FAILURE_SECURE. Example: a previous FAILURE_LOW_RISK with a SAFE count stays
     * FAILURE_LOW_RISK, so a repeated failure keeps the earlier risk.
     */
    private RiskResult resolveFailureState(RiskResult riskResult) {
        if (RiskResult.HIGH_RISK.equals(riskResult) || RiskResult.FAILURE_HIGH_RISK.equals(scanResult)) {
            return RiskResult.FAILURE_HIGH_RISK;
        }

        if (RiskResult.LOW_RISK.equals(riskResult)
                || RiskResult.FAILURE_LOW_RISK.equals(scanResult)) {
            return RiskResult.FAILURE_LOW_RISK;
        }

        return RiskResult.FAILURE_SECURE;
    }

    private void showSafeState() {
        // The title is set only while an activity is attached, but the ripple, circle and icon
        // change either way.
        if (activity != null) {
            topTitleView.setText(activity.getString(StringRes.safe_title));
            topTitleView.setTextColor(ContextCompat.getColor(activity, ColorRes.safe_title_color));
        }
        showRipple(safeRipple);
        statusCircle.setImageResource(Drawables.circle_background_with_green_edge);
        statusIcon.setImageResource(Drawables.scan_success);
        statusIcon.setVisibility(View.VISIBLE);
        updateThreatCounter(0, false);
        tapToScanLayout.setVisibility(View.GONE);
        bottomMessageLayout.setVisibility(View.GONE);
    }

    private void showHighRiskState(int riskTypes) {
        if (activity != null) {
            // riskTypes is the total threat count from updateUI; a value above 1 picks the plural
            // title, and the counter is drawn in the threat colour.
            if (riskTypes > 1) {
                topTitleView.setText(activity.getString(StringRes.high_risk_title_many));
            } else {
                topTitleView.setText(activity.getString(StringRes.high_risk_title_one));
            }
            topTitleView.setTextColor(ContextCompat.getColor(activity, ColorRes.threat_title_color));
        }
        showRipple(highRiskRipple);
        statusCircle.setImageResource(Drawables.circle_background_with_red_edge);
        updateThreatCounter(riskTypes, true);
        tapToScanLayout.setVisibility(View.VISIBLE);
        bottomMessageLayout.setVisibility(View.GONE);
    }

    private void showLowRiskState(int riskTypes) {
        if (activity != null) {
            // Same as the high-risk state, but with the yellow ripple and the risk colour for the
            // title and counter.
            if (riskTypes > 1) {
                topTitleView.setText(activity.getString(StringRes.low_risk_title_many));
            } else {
                topTitleView.setText(activity.getResources().getString(StringRes.low_risk_title_one));
            }
            topTitleView.setTextColor(ContextCompat.getColor(activity, ColorRes.risk_title_color));
        }
        showRipple(lowRiskRipple);
        statusCircle.setImageResource(Drawables.circle_background_with_yellow_edge);
        updateThreatCounter(riskTypes, false);
        tapToScanLayout.setVisibility(View.VISIBLE);
        bottomMessageLayout.setVisibility(View.GONE);
    }

    private void updateThreatCounter(int riskCounter, boolean isHighRisk) {
        // Zero hides the counter and leaves statusIcon as the caller set it. A nonzero count hides
        // the icon and shows the number, with the singular text for exactly 1 and the plural
        // otherwise.
        if (riskCounter == 0) {
            innerStatusLayout.setVisibility(View.INVISIBLE);
            threatCountText.setText("");
            threatDetectedCounterText.setText("");
            return;
        }

        if (isHighRisk) {
            int color = ContextCompat.getColor(activity, ColorRes.threat);
            threatCountText.setTextColor(color);
            threatDetectedCounterText.setTextColor(color);
        } else {
            int color = ContextCompat.getColor(activity, ColorRes.risk);
            threatCountText.setTextColor(color);
            threatDetectedCounterText.setTextColor(color);
        }

        statusIcon.setVisibility(View.INVISIBLE);
        innerStatusLayout.setVisibility(View.VISIBLE);
        threatCountText.setText(String.valueOf(riskCounter));
        if (riskCounter == 1) {
            threatDetectedCounterText.setText(activity.getString(StringRes.threat_detected_counter_text));
        } else {
            threatDetectedCounterText.setText(activity.getString(StringRes.threats_detected_counter_text));
        }
    }

    private void showRipple(RippleBackground ripple) {
        // Hides all four ripples and then shows the chosen one only on API 16 or later; below
        // that, none is visible.
        highRiskRipple.setVisibility(View.GONE);
        safeRipple.setVisibility(View.GONE);
        scanRipple.setVisibility(View.GONE);
        lowRiskRipple.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 16) {
            ripple.setVisibility(View.VISIBLE);
        }
    }

    private void onScanStarted() {
        // Called from onScanEnd: the status view scales from scanningScale back to 1,
        // animationPending is set, and the bar drops to 0.
        animateStatusTransition(scanEndAnimation, null);
        LogServices.verbose("scanInProgress = " + scanInProgress);
        animationPending = true;
        progressBar.setValue(0.0f);
    }

    private void showDetailFragment(Fragment fragment, String tag) {
        // Replaces whatever is in the secondFragment container and commits. The panel is set to
        // COLLAPSED and then ANCHORED, so it ends anchored whatever state it was in. A null
        // fragment manager skips both steps.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(Ids.secondFragment, fragment, tag);
            ft.commit();
            slidingLayout.setPanelState(PanelState.COLLAPSED);
            slidingLayout.setPanelState(PanelState.ANCHORED);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        LogServices.verbose("SlideOffset: " + String.valueOf(slideOffset));
        // Every slide step updates the title with the current offset.
        updateTitleForOffset(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
    }

    private void updateTitleForOffset(float slideOffset) {
        LogServices.verbose("setTitleAccordingToOffset SlideOffset: " + String.valueOf(slideOffset));
        // runOnUiThread runs the work at once when already on the main thread and posts it
        // otherwise. onResume passes 0 for collapsed and 1 for open.
        activity.runOnUiThread(new SlideOffsetRunnable(this, slideOffset));
    }

    public SlidingUpPanelLayout getSlidingLayout() {
        return slidingLayout;
    }

    @Override
    public void onMalwareChanged() {
        LogServices.verbose("malwareUpdate");
        // With no activity, the update is dropped and only logged.
        if (activity != null) {
            activity.runOnUiThread(new AutoStartRunnable(this));
        } else {
            LogServices.error("malwareUpdate failed, Activity is null");
        }
    }

    @Override
    public void onReset() {
        LogServices.info("onDeviceRemoved disabling");
        // A reset hands off to ReloadRunnable on the main thread.
        activity.runOnUiThread(new ReloadRunnable(this));
    }

    @Override
    public void onDeactivating() {
        LogServices.info("Client version too old");
        // Deactivation hands off to RefreshRunnable on the main thread.
        activity.runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public void onConfigurationReceived() {

    }

    @Override
    public void onStarting() {
        LogServices.info("Version upgraded: updating UI. Calling malwareUpdate");
        // Reuses the malware-change path, so the same AutoStartRunnable runs.
        onMalwareChanged();
    }

    @Override
    public void onActivated() {
        // Without a device configuration, activation is only logged.
        if (mPersistenceManager.hasDeviceConfiguration()) {
            LogServices.info("Received onAppActivated: updating UI");
            activity.runOnUiThread(new ResumeRunnable(this));
        } else {
            LogServices.warning("received onAppActivated but didn't received configuration");
        }
    }

    final void handleServerError() {
        // onScanEnd runs first, because its updateUI would otherwise overwrite the failure state
        // shown next. An active local server maps to CLIENT_TOO_OLD; otherwise DEVICE_REMOVED is
        // shown.
        onScanEnd(false);
        if (_localServerService.isActive()) {
            showFailureState(ScreenState.CLIENT_TOO_OLD);
        } else {
            showFailureState(ScreenState.DEVICE_REMOVED);
        }
    }

    @Override
    public void onStarted(IndicatorType category, String text) {
        LogServices.verbose(String.format("startedWorking with category %s and description: %s", category, text));
    }

    @Override
    public void onStopped(IndicatorType category) {
        LogServices.verbose("stoppedWorking with category: " + category);
        // Ignored while workingStopped is true; onScanEnd clears that flag.
        if (!workingStopped) {
            activity.runOnUiThread(new StatusUpdateRunnable(this, category));
        }
    }

    public boolean isScanResultsReady() {
        return scanResultsReady;
    }

    /**
     * Written by startScan (false) and onScanEnd (true), and logged on each write.
     */
    public void setScanResultsReady(boolean scanResultsReady) {
        LogServices.verbose("ScanResultsReady " + scanResultsReady);
        this.scanResultsReady = scanResultsReady;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only while setHasOptionsMenu(true) is in effect, which setOptionsMenuVisible
        // controls.
        inflater.inflate(Menus.main_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // send_logs and about return true. Threat center, change password and unknown ids return
        // false, even when they acted.
        int id = item.getItemId();

        if (id == Ids.send_logs) {
            // The receiver's Handler is created on the calling thread, so results come back there.
            // The service only builds the zip, and the logs are rotated after the request is sent.
            logsReceiver = new ZipResultReceiver(
                    new Handler(), mUtils, activity.getApplicationContext(),
                    new ActivityLauncher(this), mPersistenceManager
            );

            Toast.makeText(activity, activity.getString(StringRes.preparing_logs), Toast.LENGTH_LONG).show();
            Intent intent = LogsUploaderService.createZipOnlyIntent(activity.getApplicationContext(), logsReceiver);
            activity.startService(intent);
            mLogsManager.rotateLogs(LogCategory.General, false, false);
            return true;
        }


        if (id == Ids.about) {
            activity.openAboutFragment();
            return true;
        } else if (id == Ids.threat_center) {
            activity.openThreatCenter(false);
        } else if (id == Ids.change_password) {
            // A failure to open the password screen is logged, and the selection still returns
            // false.
            try {
                mFlavourUtils.changePassword();
            } catch (Exception e) {
                LogServices.error("Failed to open good dynamics change password UI", e);
            }
            return false;
        }

        return false;
    }

    public void setOptionsMenuVisible(boolean visible) {
        // Toggles the fragment's menu and the toolbar together: the toolbar is shown through
        // showToolbar and hidden with GONE. startScan hides both for a scan, and onScanEnd and
        // onResume show them again.
        setHasOptionsMenu(visible);
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (visible) {
            activity.showToolbar();
        } else {
            activity.setToolbarVisibility(visibility);
        }
    }

}
