/*
 * Builds and shows the list of device security rows, each pairing a title, an answer text, a
 * description and a risk level. Answer texts start from values stored in AppPrefs. The threat
 * lists given to setDeviceThreats and setAppThreats then replace risk levels and override some
 * answers. The list is set up empty when the view is created and filled on every onResume, which
 * calls setExpanded to build the rows and post them to the UI thread through MyDeviceListRunnable.
 * Threat lists must therefore be set before the fragment resumes to show in the rows.
 */
package com.obvoza.components.categories.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.RootDetectionState;
import com.obvoza.components.categories.model.DeviceRowItem;
import com.obvoza.components.categories.model.DeviceRowType;
import com.obvoza.components.categories.model.ExpandableItem;
import com.obvoza.model.DeviceDetectedAttributeInfo;
import com.obvoza.policy.enums.RiskLevel;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.dalsato.mobile_shared.enums.SmsAttackType;
import com.dalsato.mobile_shared.general.CellularAttackType;
import com.dalsato.mobile_shared.general.DeviceSecurityIssue;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.general.RootIndicator;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.PropertyInfo;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.apache.commons.collections.CollectionUtils;

public class MyDeviceFragment extends BaseCategoryListFragment {

    //----------------------------------------  Class members  ---------------------------------------------
    public static final String TAG = MyDeviceFragment.class.getSimpleName();
    /**
     * Threats matched by key in buildItems; each entry must be a PropertyInfo, as the loop casts
     * it. Null or empty leaves every device row at its default answer and RiskLevel.NN.
     */
    private ArrayList<BasicThreatModel> deviceThreats;
    /**
     * Only SMS_PHISHING entries are read from this list, and each entry must be a
     * DeviceDetectedAttributeInfo for the cast in buildItems.
     */
    private ArrayList<BasicThreatModel> appThreats;

    /**
     * Supplies the risk level for each threat model and the rooted-key test used in buildItems.
     */
    @Inject
    DeviceNetworkHelper mUtils;
    /**
     * Source of the stored device state that sets each row's default answer text and decides
     * whether the advanced root rows appear.
     */
    @Inject
    AppPrefs mPersistenceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(Layouts.my_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogServices.verbose("onViewCreated");

        initUi();
    }

    /**
     * Any exception while wiring the panel, close button or header is logged and swallowed, so the
     * fragment still shows when part of its UI fails to set up.
     */
    private void initUi() {
        try {
//          panel config
            SlidingUpPanelLayout panel = mainActivity.getSlidingPanel();
            // Without a sliding panel from the activity, the drag view is simply not attached.
            if (panel != null) {
                panel.setDragView(dragView);
            }

            closeButton.setOnClickListener(new MyDeviceClickListener(this));

            headerTitle.setText(getResources().getString(StringRes.my_device_header));

//          ui data init
            setUpList(new ArrayList<DeviceRowItem>());

        } catch (Exception e) {
            LogServices.error("Failed to init DeviceFragment UI", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogServices.verbose("onResume start");
        // Rebuilds the rows on each resume, so changes to stored state or to the threat lists
        // since the last visit are shown, animating the update.
        setExpanded(true);
    }

    //---------------------------------------- class methods  ------------------------------------------------
    @Override
    protected void setExpanded(boolean animate) {
        LogServices.verbose("updateUI start");

        // build items to list and show
        final ArrayList<DeviceRowItem> newDeviceItems = buildItems();
        // The rows are built on the calling thread, which reads string resources and the injected
        // helpers; only MyDeviceListRunnable, given the rows and the animate flag, runs on the UI
        // thread.
        mainActivity.runOnUiThread(new MyDeviceListRunnable(this, newDeviceItems, animate));
    }

    /**
     * Builds the row list in display order. Each row's answer text starts from AppPrefs, and its
     * risk level stays RiskLevel.NN until a matching threat replaces it with the level from
     * mUtils.
     */
    private ArrayList<DeviceRowItem> buildItems() {
        String on = getString(StringRes.on), off = getString(StringRes.off);
        String yes = getString(StringRes.yes), no = getString(StringRes.no);

        // One risk level per row, all starting at RiskLevel.NN; anomalyThreat also serves as the
        // running maximum for device threats that no branch below matches.
        RiskLevel verityProtection = RiskLevel.NN, encryptionProtection = RiskLevel.NN, seLinuxProtection = RiskLevel.NN, unknownSourcesItem = RiskLevel.NN, USB_items = RiskLevel.NN, rootDevice = RiskLevel.NN, ss7Vulnerability = RiskLevel.NN, heartBleed = RiskLevel.NN, smsPhishing = RiskLevel.NN, androidAppVersion = RiskLevel.NN, screenLockAlignment = RiskLevel.NN, anomalyThreat = RiskLevel.NN, androidOsVersion = RiskLevel.NN, androidNotifications = RiskLevel.NN, androidNoLocationPermission = RiskLevel.NN;
        RiskLevel androidAccessibility = RiskLevel.NN, androidSecurityPatch = RiskLevel.NN, androidScreenLockComParissQuality = RiskLevel.NN;

        String deviceRootedAnswer, isSUFileExists, RWExists, deviceVerifyBootAnswer, USB_debuggingSubTitle, unknownSourcesSubTitle, sE_Linux_AnswerText, dataEncryption_AnswerText, securityPatchAnswerText, screenLockText, notificationsText, locationPermissionText, accessibilityText;

        RootDetectionState rootDetectionState = mPersistenceManager.getRootDetectionState();
        // Either rooted detection state counts as rooted. Any other state starts the root row at
        // no, which a rooted threat key can still turn to yes below.
        boolean isRooted = RootDetectionState.RootedNonCommunity.equals(rootDetectionState) || RootDetectionState.RootedCommunity.equals(rootDetectionState);
        deviceRootedAnswer = isRooted ? yes : no;
        isSUFileExists = mPersistenceManager.isSuFileFound() ? no : no;
        RWExists = mPersistenceManager.isRwSystemExists() ? no : no;
        // These texts reflect stored state only; the threat loop below changes risk levels but
        // overrides just a few of them.
        USB_debuggingSubTitle = mPersistenceManager.isAdbEnabled() ? on : off;
        unknownSourcesSubTitle = mPersistenceManager.isSettingsSystemInstallNonMarketAppsEnabled() ? on : off;

        securityPatchAnswerText = mPersistenceManager.isSecurityPatchUpdated() ? yes : no;
        sE_Linux_AnswerText = mPersistenceManager.isSeLinuxEnforcing() ? on : off;
        dataEncryption_AnswerText = mPersistenceManager.isDataFolderEncrypted() ? on : off;
        deviceVerifyBootAnswer = mPersistenceManager.isDmVerityOn() ? on : off;
        screenLockText = mPersistenceManager.isScreenLockSecured() ? on : off;
        // isAppNotificationsDisabled and isNoLocationPermission describe the negative case, so
        // true yields off and false yields on.
        notificationsText = mPersistenceManager.isAppNotificationsDisabled() ? off : on;
        locationPermissionText = mPersistenceManager.isNoLocationPermission() ? off : on;
        accessibilityText = mPersistenceManager.hasAccessibilityPermission() ? on : off;

        // Defaults for rows that only threats change. The phishing and anomaly rows start at no.
        // The app version, OS version and OS vulnerability rows start at yes, and a matching
        // threat flips them to no.
        String smsPhishingAnswerText = no, appVersionNotUpdate = yes, osVulnerabilities = yes, androidOsVersionNotUpdate = yes, threatsDetectedAnswer = no;
        // CollectionUtils.isNotEmpty treats null as empty, so an unset list skips the loop.
        if (CollectionUtils.isNotEmpty(deviceThreats)) {
            for (BasicThreatModel threatM : deviceThreats) {
                PropertyInfo threat = (PropertyInfo) threatM;

                // Branches are tested in order and the first matching key wins, so a key caught by
                // an earlier branch never reaches the isRootedThreat check or the anomaly
                // fallback.
                if (threat.getKey().equals(RootIndicator.DMVerityDisabled.name())) {
                    verityProtection = mUtils.getThreatRiskLevel(threatM);
                } else if (threat.getKey().equals(DeviceSecurityIssue.DataNotEncrypted.name())) {
                    encryptionProtection = mUtils.getThreatRiskLevel(threatM);
                } else if (threat.getKey().equals(DeviceSecurityIssue.SELinuxNonEnforcing.name())) {
                    seLinuxProtection = mUtils.getThreatRiskLevel(threatM);
                } else if (threat.getKey().equals("Settings.System.INSTALL_NON_MARKET_APPS:")) {
                    unknownSourcesItem = mUtils.getThreatRiskLevel(threatM);
                } else if (threat.getKey().equals("Settings.System.ADB_ENABLED:")) {
                    USB_items = mUtils.getThreatRiskLevel(threatM);
                } else if (threat.getKey().equals(DeviceSecurityIssue.SecurityPatchNotUpdated.name())) {
                    androidSecurityPatch = mUtils.getThreatRiskLevel(threatM);
                } else if (mUtils.isRootedThreat(threat.getKey(), false)) {
                    rootDevice = mUtils.getThreatRiskLevel(threatM);
                    deviceRootedAnswer = yes;
                } else if (threat.getKey().equals(CellularAttackType.SS7VoiceAttack.name())) {
                    ss7Vulnerability = mUtils.getThreatRiskLevel(threatM);
                } else if (threat.getKey().equals("HEARTBLEED")) {
                    heartBleed = mUtils.getThreatRiskLevel(threatM);
                    osVulnerabilities = no;
                } else if (threat.getKey().equals(PropertiesConsts.SpecialProperties.AppVersionNotUpdated.name())) {//ANDROID_APP_VERSION
                    androidAppVersion = mUtils.getThreatRiskLevel(threatM);
                    appVersionNotUpdate = no;
                } else if (threat.getKey().equals(DeviceSecurityIssue.NoScreenLockProtection.name())) {
                    screenLockAlignment = mUtils.getThreatRiskLevel(threatM);
                } else if (threat.getKey().equals(PropertiesConsts.SpecialProperties.OutdatedOSVersionAndroid.name())) {//ANDROID_APP_OS_VERSION
                    androidOsVersion = mUtils.getThreatRiskLevel(threatM);
                    androidOsVersionNotUpdate = no;
                } else if (threat.getKey().equals(DeviceSecurityIssue.androidNotificationsDisabled.name())) {//ANDROID_NOTIFICATIONS_DISABLED
                    androidNotifications = mUtils.getThreatRiskLevel(threatM);
                    notificationsText = off;
                } else if (threat.getKey().equals(DeviceSecurityIssue.androidNoLocationPermission.name())) {//ANDROID_NO_LOCATION_PERMISSION
                    androidNoLocationPermission = mUtils.getThreatRiskLevel(threatM);
                    locationPermissionText = off;
                } else if (threat.getKey().equals(DeviceSecurityIssue.AccessibilityDisabled.name())) {//AccessibilityDisabled
                    androidAccessibility = mUtils.getThreatRiskLevel(threatM);
                } else {
                    RiskLevel riskLevel = mUtils.getThreatRiskLevel(threatM);
                    // Unmatched keys feed the anomaly row, which keeps the level with the highest
                    // getOrder, starting from RiskLevel.NN's order. For example, unmatched threats
                    // with orders 1, 3 and 2 leave the level of order 3. Any unmatched threat also
                    // sets the answer to yes.
                    if (riskLevel.getOrder() > anomalyThreat.getOrder()) {
                        anomalyThreat = riskLevel;
                    }
                    threatsDetectedAnswer = yes;
                }
            }
        }
        // Only SMS phishing is read from app threats. If several entries share that key, the level
        // of the last one is kept.
        if (CollectionUtils.isNotEmpty(appThreats)) {
            for (BasicThreatModel threatM : appThreats) {
                DeviceDetectedAttributeInfo threat = (DeviceDetectedAttributeInfo) threatM;

                if (threat.getKey().equals(SmsAttackType.SMS_PHISHING.name())) {
                    smsPhishing = mUtils.getThreatRiskLevel(threatM);
                    smsPhishingAnswerText = yes;
                }
            }
        }

        // Rows are added in display order, and a separator starts each section. With
        // shouldDetectRootAdvanced true the list holds 19 entries; otherwise it holds 17, because
        // the verified boot and SELinux rows are left out.
        ArrayList<DeviceRowItem> deviceRowItems = new ArrayList<>();
        deviceRowItems.add(new DeviceRowItem(DeviceRowType.PHISHING_SEPARATOR, getString(StringRes.phishing)));
        deviceRowItems.add(createItem(getString(StringRes.sms_phishing_title), smsPhishingAnswerText, getString(StringRes.sms_phishing_description), smsPhishing));

        deviceRowItems.add(new DeviceRowItem(DeviceRowType.USER_SETTINGS_SEPARATOR, getString(StringRes.user_settings)));
        deviceRowItems.add(createItem(getString(StringRes.usb_debugging_title), USB_debuggingSubTitle, getString(StringRes.usb_debugging_description), USB_items));
        deviceRowItems.add(createItem(getString(StringRes.unknown_sources_title), unknownSourcesSubTitle, getString(StringRes.unknown_sources_description), unknownSourcesItem));

        deviceRowItems.add(createItem(getString(StringRes.device_data_not_encrypted_title), dataEncryption_AnswerText, getString(StringRes.device_data_not_encrypted_description), encryptionProtection));
        deviceRowItems.add(createItem(getString(StringRes.app_version_not_updated_title), appVersionNotUpdate, getString(StringRes.app_version_not_updated_description), androidAppVersion));
        deviceRowItems.add(createItem(getString(StringRes.os_version_not_updated_title), androidOsVersionNotUpdate, getString(StringRes.os_version_not_updated_description), androidOsVersion));
        deviceRowItems.add(createItem(getString(StringRes.no_screen_lock_protection_message), screenLockText, getString(StringRes.no_screen_lock_protection_description), screenLockAlignment));
        deviceRowItems.add(createItem(getString(StringRes.security_patch_title), securityPatchAnswerText, getString(StringRes.security_patch_description), androidSecurityPatch));
        deviceRowItems.add(createItem(getString(StringRes.notifications_enabled_title), notificationsText, getString(StringRes.notifications_enabled_description), androidNotifications));
        deviceRowItems.add(createItem(getString(StringRes.location_permission_enabled_title), locationPermissionText, getString(StringRes.location_permission_enabled_description), androidNoLocationPermission));
        deviceRowItems.add(createItem(getString(StringRes.accessibility_title), accessibilityText, getString(StringRes.accessibility_description), androidAccessibility));

        deviceRowItems.add(new DeviceRowItem(DeviceRowType.SYSTEM_SETTINGS_SEPARATOR, getString(StringRes.system_settings)));
        deviceRowItems.add(createItem(getString(StringRes.device_is_rooted_title), deviceRootedAnswer, getString(StringRes.device_is_rooted_description), rootDevice));

        // The verity and SELinux levels are still computed above when this is false; they are just
        // not shown.
        if (mPersistenceManager.shouldDetectRootAdvanced()) {
            deviceRowItems.add(createItem(getString(StringRes.verified_boot), deviceVerifyBootAnswer, getString(StringRes.generic_dm_verity_disabled_description), verityProtection));
            deviceRowItems.add(createItem(getString(StringRes.se_linux_enforced_title), sE_Linux_AnswerText, getString(StringRes.se_linux_not_enforced_description), seLinuxProtection));
        }

        deviceRowItems.add(createItem(getString(StringRes.os_vulnerabilities_title), osVulnerabilities, getString(StringRes.os_vulnerabilities_description), heartBleed));

        // The anomaly row reflects every device threat that no earlier branch matched.
        deviceRowItems.add(createItem(getString(StringRes.device_anomalies_detection_title), threatsDetectedAnswer, getString(StringRes.device_anomalies_detection_description), anomalyThreat));

        return deviceRowItems;
    }

    /**
     * Wraps one row with a single expandable child built from the same p text, which is also
     * passed to the row itself.
     */
    private DeviceRowItem createItem(String s, String d, String p, RiskLevel level) {
        DeviceRowItem rowItem = new DeviceRowItem(s, d, p, level);
        ExpandableItem expandable = ExpandableItem.create(rowItem, p);
        rowItem.addExpandableItem(expandable);

        return rowItem;
    }

    /**
     * Stores the list reference only; it takes effect when buildItems next runs, such as on the
     * next onResume.
     */
    public void setDeviceThreats(ArrayList<BasicThreatModel> threatModels) {
        this.deviceThreats = threatModels;
    }

    /**
     * Same timing as setDeviceThreats: the list is read only on the next buildItems run.
     */
    public void setAppThreats(ArrayList<BasicThreatModel> threatModels) {
        this.appThreats = threatModels;
    }
}
