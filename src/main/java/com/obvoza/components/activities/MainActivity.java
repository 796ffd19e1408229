/*
 * Hosts the app's screens as fragments in one container and switches between them. onResume reads
 * the launching intent's extras once and then clears the intent. It picks, in a fixed order,
 * between onboarding, a threat alert popup, threat details, the app installer screen, or
 * re-showing whichever screen was visible, falling back to the main screen. Each open or show
 * method swaps the fragment through changeFragment and then sets the toolbar's up arrow and title.
 * onBackPressed resets the toolbar and routes back to the threat center or the main screen.
 */
package com.obvoza.components.activities;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.obvoza.resources.AnimRes;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.analytics.GoogleAnalyticsProvider;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.malware.MalwareAlertActivity;
import com.obvoza.components.activities.onboarding.OnBoardingActivity;
import com.obvoza.components.categories.fragments.AppAnalysisFragment;
import com.obvoza.components.categories.fragments.InstallSource;
import com.obvoza.components.fragments.MainScreenFragment;
import com.obvoza.components.fragments.RiskResult;
import com.obvoza.components.fragments.threatcenter.AboutFragment;
import com.obvoza.components.fragments.threatcenter.AppFragment;
import com.obvoza.components.fragments.threatcenter.AppInstallerFragment;
import com.obvoza.components.fragments.threatcenter.AttributeFragment;
import com.obvoza.components.fragments.threatcenter.PropertyFragment;
import com.obvoza.components.fragments.threatcenter.ThreatCenterFragment;
import com.obvoza.components.fragments.threatcenter.ThreatDetailsFragment;
import com.obvoza.status_update.ConnectivityUpdateManager;
import com.dalsato.mobile_shared.enums.ThreatType;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.Serializable;

import roboguice.inject.InjectView;

public class MainActivity extends RoboAppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    // Anim consts
    private static int ANIM_NONE = 0;
    /**
     * Transition codes for changeFragment: ANIM_SLIDE slides in from the right, ANIM_SCALE scales
     * in, and any other value, such as ANIM_NONE, sets no custom animation.
     */
    private static int ANIM_SLIDE = 1;
    private static int ANIM_SCALE = 2;

    /**
     * Set in onCreate; every navigation method writes its title, so none of them may run before
     * onCreate.
     */
    private Toolbar toolbar;

    // Fragments
    private MainScreenFragment mainScreenFragment;
    /**
     * Each screen reference is replaced by a new fragment whenever that screen is opened, and the
     * visibility checks use these to tell which screen is shown; threatDetailsFragment also holds
     * the app installer screen.
     */
    private ThreatCenterFragment threatCenterFragment;
    private ThreatDetailsFragment threatDetailsFragment;
    private AppAnalysisFragment appAnalysisFragment;

    /**
     * Its tracker receives the activity start and stop reports from onStart and onStop.
     */
    @Inject
    GoogleAnalyticsProvider _tracker;

    /**
     * Injected by tag once the content is set, so it is available after setContentView in
     * onCreate.
     */
    @InjectView(tag = "customer_logo")
    ImageView customerLogoView;

    /**
     * Told about the current network once, in onCreate.
     */
    @Inject
    ConnectivityUpdateManager mConnectivityUpdateManager;

    /**
     * Stores the last network type and whether the accessibility service is enabled.
     */
    @Inject
    AppPrefs mPersistenceManager;

    /**
     * Supplies the active network, the customer logo file and the accessibility service check.
     */
    @Inject
    DeviceNetworkHelper mUtils;

    /**
     * Recreated by each openAboutFragment call.
     */
    private AboutFragment aboutFragment;

    /**
     * Only stored and returned by this class, through setDialogShowing and getDialogShowing.
     */
    protected boolean dialogShowing = false;

    // Set when the main screen fragment is replaced on resume
    private boolean mainScreenRemoved = false;

    // True until the first pause; MainScreenFragment reopens its last tab only after that.
    private boolean firstResume = true;

    // Scan state reported by MainScreenFragment. Once a scan has started or ended the activity
    // counts as initialized, so a later resume redraws instead of starting the initial scan.
    private boolean scanning = false;
    private boolean scanFinished = false;

    /**
     * Sends toolbar navigation clicks to onBackPressed, so the up arrow acts like the back key.
     */
    private View.OnClickListener navigationClickListener = new NavigationClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass injects non-view members before this call returns, so mUtils and the
        // managers are usable below; customerLogoView is injected when setContentView triggers
        // onContentChanged.
        super.onCreate(savedInstanceState);

        LogServices.verbose("OnCreate start");

        setContentView(Layouts.main_activity);
        // Creates the main screen fragment without adding it; onResume attaches it through
        // moveToMainScreen when nothing else is requested.
        getMainScreenFragment();

        // Add Toolbar to Activity
        toolbar = (Toolbar) findViewById(Ids.toolbar);
        setupToolbar();

        // The network at creation goes to the connectivity manager and its type is persisted, so
        // both start from the current connection.
        NetworkInfo networkInfo = mUtils.getActiveNetworkInfo2();
        mConnectivityUpdateManager.onNetworkChanged(networkInfo);
        reportNetworkState(networkInfo);
    }

    // PRAGMA - Navigation
    private void setupToolbar() {
        toolbar.setTitle(getToolbarTitle());
        // The toolbar becomes the action bar, and its navigation button is routed to
        // onBackPressed.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(navigationClickListener);
    }

    /**
     * Shows the customer logo if a logo file is available, hides it otherwise
     */
    public void updateCustomerLogo() {
        LogServices.verbose("check if we can show custom logo");
        File logofile = mUtils.getCustomerLogoFile(this);

        // With no logo file the view is set to GONE, so it takes no space in the toolbar.
        if (logofile != null) {
            LogServices.verbose("found custom logo, loading now");
            customerLogoView.setImageURI(Uri.fromFile(logofile));
            setCustomerLogoVisibility(View.VISIBLE);
        } else {
            setCustomerLogoVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        // Secondary screens show an up arrow instead of the home icon and hide the customer logo;
        // onBackPressed reverses the first two settings.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setCustomerLogoVisibility(View.GONE);
    }

    public void setCustomerLogoVisibility(final int visibility) {
        LogServices.verbose("showCustomerLogo visibility " + visibility);
        customerLogoView.setVisibility(visibility);
    }

    /**
     * Shows the toolbar and, where a logo file exists, the customer logo in it.
     */
    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        updateCustomerLogo();
    }

    public void setToolbarVisibility(final int visibility) {
        toolbar.setVisibility(visibility);
    }

    public void setScanning(final boolean scanning) {
        this.scanning = scanning;
    }

    public void setScanFinished(final boolean scanFinished) {
        this.scanFinished = scanFinished;
        // Finishing a scan also clears scanning, while clearing scanFinished leaves scanning as it
        // was; for example setScanning(true) then setScanFinished(true) leaves scanning false and
        // scanFinished true.
        if (scanFinished) {
            scanning = false;
        }
    }

    public boolean isInitialized() {
        // True once either flag is set: a running scan (true, false) and a finished one (false,
        // true) both count.
        return scanning || scanFinished;
    }

    public boolean isFirstResume() {
        return firstResume;
    }

    public MainScreenFragment getMainScreenFragment() {
        // Lazily created and then reused, so every return to the main screen shows the same
        // instance with its state.
        if (mainScreenFragment == null) {
            mainScreenFragment = MainScreenFragment.newInstance();
        }

        return mainScreenFragment;
    }

    private void reportNetworkState(final NetworkInfo network) {
        // A null NetworkInfo means there is no active network, and the fixed value 8 is stored
        // instead of a type.
        if(network != null) {
            mPersistenceManager.setLastNetwork(network.getType());
        } else {
            mPersistenceManager.setLastNetwork(8);
        }
    }

    // PRAGMA - Actions
    private void changeFragment(final Fragment fragment, final String tag, final int transitId) {
        LogServices.verbose("changeFragment to: " + tag);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Set transition anim
        if (transitId == ANIM_SLIDE) {
            ft.setCustomAnimations(AnimRes.slide_in_right, AnimRes.slide_out_left);
        } else if (transitId == ANIM_SCALE) {
            ft.setCustomAnimations(AnimRes.fragment_scale_in, android.R.anim.slide_out_right);
        }

        // replace removes whatever fragment is in the container; commit only schedules the
        // transaction, so the new fragment is not yet visible when this method returns.
        ft.replace(Ids.fragment_container, fragment, tag).commit();
    }

    // PRAGMA - Overrides
    @Override
    public void onBackPressed() {
        LogServices.verbose("onBackPressed start");

        // Restore the default title and action bar state
        toolbar.setTitle(getToolbarTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        if (isMainScreenVisible()) {
            LogServices.verbose("onBackPressed MainScreenFragment is visible");
            // The main screen fragment may consume the press, and only when it returns false does
            // the default back handling run.
            boolean result = getMainScreenFragment().handleBackPress();
            LogServices.info("Result: " + result);
            if (!result) {
                super.onBackPressed();
            }
        } else if (isThreatDetailsVisible() && !(threatDetailsFragment instanceof AppInstallerFragment)) {
            // When clicking back on threat details, should go to threat center
            LogServices.verbose("onBackPressed ThreatDetails visible");
            // The app installer screen also sits in threatDetailsFragment but is excluded above,
            // so back from it goes to the main screen instead.
            openThreatCenter(true);
        } else {
            LogServices.verbose("onBackPressed moveToMainScreen");
            // Reached from the threat center, about, app analysis and app installer screens, and
            // when no tracked screen is visible; it uses the scale animation and makes the toolbar
            // visible again.
            moveToMainScreen(true);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMainScreenVisible() {
        // False when the fragment was never created or is not currently shown; the other
        // visibility checks follow the same rule.
        return mainScreenFragment != null && mainScreenFragment.isVisible();
    }

    public boolean isThreatCenterVisible() {
        return threatCenterFragment != null && threatCenterFragment.isVisible();
    }

    public boolean isAboutVisible() {
        return aboutFragment != null && aboutFragment.isVisible();
    }

    public boolean isThreatDetailsVisible() {
        return threatDetailsFragment != null && threatDetailsFragment.isVisible();
    }

    private boolean isAppAnalysisVisible() {
        return appAnalysisFragment != null && appAnalysisFragment.isVisible();
    }

    private String getToolbarTitle() {
        return getString(StringRes.sand_blast_mobile_text);
    }

    // PRAGMA - Activity Callbacks
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that the next onResume reads its extras instead of those of the
        // original launch intent.
        setIntent(intent);
    }

    /**
     * Resume callback, handles intent requested behavior,
     * might show alert dialog or fragments
     * (and it might remove main screen if requested!)
     */
    @Override
    protected void onResume() {
        super.onResume();

        LogServices.verbose("onResume start");

        // Intent extras and flags
        boolean openCenter = false;
        // Every flag defaults to false, so a resume with no intent falls through to re-showing the
        // current screen.
        boolean openOnBoarding = false;
        boolean openDialog = false;
        boolean rescheduledAlert = false;
        boolean showApproveMsg = false;
        boolean openDetails = false;
        boolean openInstaller = false;

        // Both stay null when the intent has no extras, and the type checks below then reject
        // them.
        Serializable threatModel = null;
        Serializable apkFileObj = null;

        try {
            final Intent currIntent = getIntent();
            if (currIntent != null) {
                // What intent is this?
                openCenter = currIntent.getBooleanExtra("OPEN_THREAT_CENTER", false);
                openDialog = currIntent.getBooleanExtra("OPEN_THREAT_DIALOG", false);
                rescheduledAlert = currIntent.getBooleanExtra("only_reschedule_popup", false);
                showApproveMsg = getIntent().getBooleanExtra("show_approve_msg", false);
                openDetails = currIntent.getBooleanExtra("OPEN_THREAT_DETAILS", false);
                openInstaller = currIntent.getBooleanExtra("OPEN_APP_INSTALLER", false);


                // Get threat as serializable
                final Bundle extras = currIntent.getExtras();
                if (extras != null) {
                    threatModel = extras.getSerializable(
                            "malware.key");

                    apkFileObj = extras.getSerializable("APK_LOCATION");
                }

                openOnBoarding = currIntent.getBooleanExtra("OPEN_ONBOARDING", false);

                // Clearing the intent makes the requested action run only once; a later resume,
                // such as after returning from another activity, restores the visible screen
                // instead of repeating it.
                setIntent(null); // Reset the current intent
                LogServices.verbose("openThreatCenter " + openCenter);
            }

            // Only the first matching request is handled, in this order: onboarding, alert dialog,
            // threat details, app installer, then restoring the current screen.
            if (openOnBoarding) {
                Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                // Started with request code 2000; onActivityResult acts only on 1000, so this
                // result is just logged and fired as an event by the superclass.
                startActivityForResult(intent, 2000);
            } else if (openDialog) {
                // Show alert dialog over the current screen!
                showThreatAlertPopup(rescheduledAlert, showApproveMsg);
            } else if (openDetails) {
                if (mainScreenFragment != null) {
                    LogServices.verbose("removing main screen fragment");
                    // Recorded whenever a main screen instance exists and another screen takes its
                    // container; consumeMainScreenRemoved reads and clears it.
                    mainScreenRemoved = true;
                }

                // A missing threat, or one of another type, falls back to the threat center.
                if (threatModel instanceof BasicThreatModel) {
                    openThreatDetails((BasicThreatModel) threatModel);
                } else {
                    // Invalid object or not found
                    openThreatCenter(false);
                }
            } else if (openInstaller) {
                // The installer screen needs both the threat and the APK file; if either is
                // missing or of another type, the activity finishes.
                if (threatModel instanceof BasicThreatModel && apkFileObj instanceof File) {
                    openAppInstaller((BasicThreatModel) threatModel, (File) apkFileObj);
                } else {
                    finish();
                }
            } else {
                // Re-shows the screen that is still visible; the threat center and about screens
                // are rebuilt as new fragments, while app analysis and threat details reuse their
                // existing fragment.
                if (isThreatCenterVisible() || openCenter) {
                    if(openCenter && mainScreenFragment != null){
                        LogServices.verbose("removing main screen fragment");
                        mainScreenRemoved = true;
                    }
                    openThreatCenter(false);
                } else if (isAboutVisible()) {
                    openAboutFragment();
                } else if (isAppAnalysisVisible()) {
                    showAppAnalysisFragment();
                } else if (isThreatDetailsVisible()) {
                    showThreatDetailsFragment();
                } else {
                    // When no tracked screen is visible, the main screen is attached without
                    // animation.
                    moveToMainScreen(false);
                }
            }
        } catch (Exception e) {
            // Any exception while resuming is logged here and not rethrown.
            LogServices.error("Failed to resume MainActivity", e);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass pause, so isFirstResume returns false from the first pause
        // on.
        firstResume = false;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        _tracker.getTracker().reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // The stop is reported before the superclass stop runs.
        _tracker.getTracker().reportActivityStop(this);

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogServices.info(String.format("[onActivityResult] requestCode: %s resultCode: %s"
                , requestCode, resultCode));


        // When the activity started with request code 1000 returns, the result code is ignored;
        // the accessibility service state is read directly and saved.
        if (requestCode == 1000) {
            boolean accessibilityEnable = mUtils.isAccessibilityServiceEnabled();

            mPersistenceManager.setAccessibilityPermission(accessibilityEnable);

            if (accessibilityEnable){
                LogServices.info("User enabled accessibility");
            } else {
                LogServices.warning("User didn't enabled accessibility");
            }
        }
    }

    public SlidingUpPanelLayout getSlidingPanel() {
        // Null until the main screen fragment exists.
        return mainScreenFragment != null ? mainScreenFragment.getSlidingLayout() : null;
    }

    private void moveToMainScreen(final boolean withAnim) {
        LogServices.verbose("moveToMainScreen start");
        final int animType = withAnim ? ANIM_SCALE : ANIM_NONE;
        changeFragment(getMainScreenFragment(), MainScreenFragment.fragmentTag, animType);
    }

    public void openThreatCenter(final boolean withAnim) {
        LogServices.verbose("openThreatCenterFragment start");
        try {
            // A new fragment is made on every call, so the threat center starts fresh; any
            // exception is logged, not thrown.
            threatCenterFragment = new ThreatCenterFragment();
            changeFragment(threatCenterFragment, "ThreatCenterFragment", withAnim ? ANIM_SCALE : ANIM_NONE);
            setupActionBar();
            toolbar.setTitle(StringRes.threat_center);
        } catch (final Exception e) {
            LogServices.error("Failed to open ThreatCenterFragment", e);
        }
    }

    private void showThreatAlertPopup(final boolean onlyReschedulePopup, boolean showApproveMsg) {
        // Show alert dialog over the current screen!
        moveToMainScreen(false);
        LogServices.info("Opening threat alert popup");
        final Intent intent = new Intent(this, MalwareAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the two popup flags from the original intent are passed on to the alert activity.
        intent.putExtra("only_reschedule_popup", onlyReschedulePopup);
        intent.putExtra("show_approve_msg", showApproveMsg);
        startActivity(intent);
    }

    public void openAboutFragment() {
        LogServices.verbose("openAboutFragment start");
        try {
            aboutFragment = new AboutFragment();
            changeFragment(aboutFragment, "AboutFragment", ANIM_NONE);
            setupActionBar();
            toolbar.setTitle(StringRes.about);
        } catch (final Exception e) {
            LogServices.error("Failed to open openAboutFragment", e);
        }
    }

    /**
     * Opens app analysis for the selected app
     *
     * @param filterType  Filter for the analysis
     * @param appId       App ID to display
     * @param callback    Callback passed to the fragment
     */
    public void openAppAnalysis(final InstallSource filterType, final String appId,
                                final RiskResult callback) {
        try {
            // Load and display app analysis fragment
            appAnalysisFragment = new AppAnalysisFragment();
            appAnalysisFragment.setFilter(filterType);
            appAnalysisFragment.setSelectedAppId(appId);
            appAnalysisFragment.setCallback(callback);
            showAppAnalysisFragment();
        } catch (final Exception e) {
            LogServices.error("Failed to open AppAnalysisFragment", e);
        }
    }

    public void showAppAnalysisFragment() {
        // Needs appAnalysisFragment already set by openAppAnalysis; onResume calls this only while
        // that fragment is visible, so it is set then.
        changeFragment(appAnalysisFragment, AppAnalysisFragment.TAG, ANIM_SLIDE);
        setupActionBar();
        toolbar.setTitle(StringRes.app_analysis);
    }

    public void openThreatDetails(final BasicThreatModel threat) {
        try {
            // Generate specific threat fragment based on type
            final ThreatType threatType = threat.getThreatType();

            // Check which threat type to generate
            switch (threatType) {
                case APPLICATION: {
                    threatDetailsFragment = new AppFragment();
                    break;
                }
                case PROPERTY: {
                    threatDetailsFragment = new PropertyFragment();
                    break;
                }
                case DEVICE_DETECTED_ATTRIBUTE: {
                    threatDetailsFragment = new AttributeFragment();
                    break;
                }
                default:
                    LogServices.error("Tried to open invalid fragment of type: " + threatType);
                    return;
            }

            // The threat is handed to the fragment before it is shown.
            threatDetailsFragment.setThreat(threat);
            showThreatDetailsFragment();
        } catch (final Exception e) {
            LogServices.error("Failed to open ThreatDetailsFragment", e);
        }
    }

    public void openAppInstaller(final BasicThreatModel threat, final File file) {
        try {

            // The installer screen is kept in threatDetailsFragment, which is why onBackPressed
            // checks the fragment's class.
            threatDetailsFragment = new AppInstallerFragment();
            threatDetailsFragment.setThreat(threat);
            ((AppInstallerFragment) threatDetailsFragment).setApkFile(file);
            showThreatDetailsFragment();
            // Set after showThreatDetailsFragment, which would otherwise leave the threat details
            // title.
            toolbar.setTitle(StringRes.install_blocked);
        } catch (final Exception e) {
            LogServices.error("Failed to open AppInstallerFragment", e);
        }
    }

    public void showThreatDetailsFragment() {
        // Reuses the current threatDetailsFragment, so openThreatDetails or openAppInstaller must
        // have set it first.
        changeFragment(threatDetailsFragment, ThreatDetailsFragment.TAG, ANIM_SLIDE);
        setupActionBar();
        toolbar.setTitle(StringRes.threat_details);
    }

    public boolean getDialogShowing(){
        return dialogShowing;
    }

    public void setDialogShowing(boolean dialogShowing){
        this.dialogShowing = dialogShowing;
    }

    // Returns whether the main screen was removed, and clears the flag
    public boolean consumeMainScreenRemoved() {
        // Read & clear flag
        boolean result = mainScreenRemoved;
        // Clearing on read means only the first caller after a removal sees true; for example,
        // after onResume sets it, two calls return true and then false.
        mainScreenRemoved = false;
        return result;
    }
}
