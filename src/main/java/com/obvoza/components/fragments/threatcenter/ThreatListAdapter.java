/*
 * Binds a list of threat models to RecyclerView rows for a threat center screen. Null entries in
 * the list become separator rows (view type 0) and every other entry becomes a threat row (view
 * type 1). onCreateViewHolder inflates the matching layout and onBindViewHolder fills it in.
 * Binding takes a risk label and colour from the DeviceNetworkHelper, then branches on the threat
 * type and, for property and detected-attribute threats, on the threat's key. That choice sets the
 * title, subtitle, icon, a description with the risk bolded, and the action the row button
 * performs. The fragment answers the wifi, root and settings key tests, and rows slide up from the
 * bottom of the screen the first time each position is bound.
 */
package com.obvoza.components.fragments.threatcenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.obvoza.resources.ColorRes;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.model.DeviceDetectedAttributeInfo;
import com.obvoza.policy.enums.RiskLevel;
import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.enums.SmsAttackType;
import com.dalsato.mobile_shared.general.CellularAttackType;
import com.dalsato.mobile_shared.general.DeviceSecurityIssue;
import com.dalsato.mobile_shared.general.PropertiesConsts;
import com.dalsato.mobile_shared.general.RootIndicator;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.MalwareInfo;
import com.dalsato.mobile_shared.model.PropertyInfo;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ThreatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read once from the fragment in the constructor and used to resolve every string, drawable
     * and colour.
     */
    private Context context;
    /**
     * Handed to each ThreatRowViewHolder when it is created, so setListener must be called before
     * rows are created for those rows to receive it.
     */
    private OnThreatActionListener listener;
    /**
     * May be null, which getItemCount treats as an empty list; null elements are separators.
     * setThreats stores the caller's list reference directly.
     */
    private List<BasicThreatModel> threats;
    /**
     * The constructor calls fragment.getContext(), so a fragment is needed at construction; key
     * classification for wifi, root and settings threats is delegated to it.
     */
    private BaseThreatListFragment fragment;
    /**
     * Supplies risk levels, app icons, the system-app and special-property tests, and the screen
     * height used for the slide-in animation.
     */
    private final DeviceNetworkHelper riskEvaluator;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     * It only ever grows, and setThreats does not reset it.
     */
    private int lastAnimatedPosition = -1;
    /**
     * When false, only positions 0 to 2 still animate (see animateItem).
     */
    private boolean animateItems = true;
    private PackageManager packageManager;

    public ThreatListAdapter(BaseThreatListFragment fragment, List<BasicThreatModel> threats, PackageManager packageManager, DeviceNetworkHelper riskEvaluator) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.threats = threats;
        this.packageManager = packageManager;
        this.riskEvaluator = riskEvaluator;
    }


    /**
     * Only asked for positions below getItemCount, so threats is non-null here; a null element
     * maps to the separator type 0, anything else to threat row type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (threats.get(position) == null)
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks for positions in it.
        return threats != null ? threats.size() : 0;
    }

    /**
     * Starts the slide-in animation, then, for threat rows only, resolves the display fields and
     * the button action and writes them into the holder; separators need no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try
        {
            // Runs before any check, so separator rows slide in as well as threat rows.
            animateItem(viewHolder.itemView, position);
            if (!CollectionUtils.isNotEmpty(threats) || viewHolder == null) {
                return;
            }


            // These defaults are written to the holder for any branch that does not override them,
            // which clears text left over from the holder's previous position; for example, a
            // BlueBorne row ends up with an empty subtitle.
            Drawable icon = null;
            String riskLevel;
            int riskLevelColor;
            String appTitle = "";
            String packageName = "";
            SpannableStringBuilder description = null;


            Resources resources = context.getResources();
            switch (viewHolder.getItemViewType()) {
                case 0: {
                    break;
                }
                case 1: {

                    // Type 1 holders are always created as ThreatRowViewHolder in
                    // onCreateViewHolder.
                    ThreatRowViewHolder threatViewHolder = (ThreatRowViewHolder) viewHolder;
                    BasicThreatModel threat = threats.get(position);
                    if (threat != null) {
                        String threatOn;

                        // HI maps to the high label and threat colour; every other level,
                        // including MD, maps to the medium label and risk colour, so
                        // riskLevelColor is always set before use.
                        RiskLevel threatRiskLevel = riskEvaluator.getThreatRiskLevel(threat);
                        switch (threatRiskLevel) {
                            case HI: {
                                riskLevel = resources.getString(StringRes.high);
                                riskLevelColor = ColorRes.threat;
                                break;
                            }
                            case MD: {

                                riskLevel = resources.getString(StringRes.medium);
                                riskLevelColor = ColorRes.risk;
                                break;
                            }
                            default: {

                                riskLevel = resources.getString(StringRes.medium);
                                riskLevelColor = ColorRes.risk;
                                break;
                            }
                        }

                        switch (threat.getThreatType()) {
                            case PROPERTY: {
                                threatOn = resources.getString(StringRes.device_threat);
                                // PROPERTY threats are always PropertyInfo instances; any other
                                // class would throw here and be caught by the outer handler.
                                PropertyInfo propertyinfo = (PropertyInfo) threat;
                                String key = propertyinfo.getKey();

                                // With a null key the row keeps the device-threat header, empty
                                // texts, a null icon and a null description, and no button action
                                // is bound.
                                if (key != null) {
                                    // Generic description that most branches below replace; the
                                    // last fallback branch keeps it.
                                    description = buildDescription(resources, riskLevel, StringRes.device_anomalies_threat_description, StringRes.general_threat_description_suffix);

                                    // The root test runs before the settings test, so a key the
                                    // fragment classes as both gets the root text. The remaining
                                    // checks then compare the key against enum constant names.
                                    if (isRootedKey((key))) {
                                        appTitle = resources.getString(StringRes.generic_root_message);
                                        packageName = resources.getString(StringRes.unsecured_device_settings_title);

                                        icon = ContextCompat.getDrawable(context, Drawables.rooted);

                                        description = buildDescription(resources, riskLevel, StringRes.settings_threat_description, StringRes.rooted_threat_description_suffix);
                                    } else if (isSettingsKey(key)) {
                                        icon = ContextCompat.getDrawable(context, Drawables.ic_settings_white_48dp);
                                        appTitle = resources.getString(StringRes.unsecured_device_settings_title);

                                        // SELinux keeps the default settings icon set just above,
                                        // but changes the title and subtitle.
                                        if (key.equals(DeviceSecurityIssue.SELinuxNonEnforcing.name())) {
                                            appTitle = resources.getString(StringRes.se_linux_enforced_title);
                                            packageName = resources.getString(StringRes.unsecured_device_settings_title);
                                            description = buildDescription(resources, riskLevel, StringRes.settings_threat_description, StringRes.general_threat_description_suffix);

                                        } else if (key.equals(DeviceSecurityIssue.NoScreenLockProtection.name())) {

                                            // Policy issues swap the header from device threat to
                                            // security policy.
                                            threatOn = resources.getString(StringRes.security_policy);
                                            appTitle = resources.getString(StringRes.no_screen_lock_protection_message);
                                            packageName = resources.getString(StringRes.unsecured_user_settings);

                                            description = buildDescription(resources, riskLevel, StringRes.screen_lock_threat_description, StringRes.screen_lock_threat_description_suffix);
                                        } else if (key.equals(DeviceSecurityIssue.DataNotEncrypted.name())) {
                                            threatOn = resources.getString(StringRes.security_policy);
                                            appTitle = resources.getString(StringRes.device_data_not_encrypted_message);
                                            packageName = resources.getString(StringRes.unsecured_user_settings);
                                            description = buildDescription(resources, riskLevel, StringRes.device_encryption_threat_description, StringRes.device_encryption_threat_description_suffix);

                                        } else if (key.equals(DeviceSecurityIssue.SecurityPatchNotUpdated.name())) {
                                            threatOn = resources.getString(StringRes.security_policy);
                                            appTitle = resources.getString(StringRes.security_patch_title);
                                            packageName = resources.getString(StringRes.unsecured_user_settings);
                                            // Uses the platform's default app icon instead of the
                                            // settings icon.
                                            icon = ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
                                            description = buildDescription(resources, riskLevel, StringRes.security_patch_threat_description, StringRes.security_patch_threat_description_suffix);

                                        } else if (key.equals("Settings.System.ADB_ENABLED:")) {

                                            appTitle = resources.getString(StringRes.usb_debugging_title);
                                            packageName = resources.getString(StringRes.unsecured_user_settings);
                                            description = buildDescription(resources, riskLevel, StringRes.settings_threat_description, StringRes.usb_debugging_threat_description_suffix);

                                        } else if (key.equals("Settings.System.INSTALL_NON_MARKET_APPS:")) {

                                            appTitle = resources.getString(StringRes.unknown_sources_title);
                                            packageName = resources.getString(StringRes.unsecured_user_settings);
                                            description = buildDescription(resources, riskLevel, StringRes.settings_threat_description, StringRes.unknown_sources_description_suffix);
                                        } else if (key.equals(DeviceSecurityIssue.androidNotificationsDisabled.name())) {
                                            appTitle = resources.getString(StringRes.security_policy);
                                            packageName = resources.getString(StringRes.unsecured_user_settings);
                                            icon = ContextCompat.getDrawable(context, Drawables.ic_settings_white_48dp);
                                            description = buildDescription(resources, riskLevel, StringRes.settings_threat_description, StringRes.notifications_enabled_description_suffix);
                                        } else if (key.equals(DeviceSecurityIssue.androidNoLocationPermission.name())) {
                                            appTitle = resources.getString(StringRes.security_policy);
                                            packageName = resources.getString(StringRes.unsecured_user_settings);
                                            icon = ContextCompat.getDrawable(context, Drawables.ic_settings_white_48dp);
                                            description = buildDescription(resources, riskLevel, StringRes.settings_threat_description, StringRes.location_permission_enabled_description_suffix);
                                        } else {
                                            packageName = resources.getString(StringRes.generic_default_message);
                                        }
                                    } else if (key.equals(RootIndicator.DMVerityDisabled.name())) {
                                        appTitle = resources.getString(StringRes.verified_boot);
                                        packageName = resources.getString(StringRes.unsecured_device_settings_title);
                                        icon = ContextCompat.getDrawable(context, Drawables.rooted);
                                        description = buildDescription(resources, riskLevel, StringRes.settings_threat_description, StringRes.general_threat_description_suffix);

                                    } else if (riskEvaluator.isSpecialProperty(key)) {
                                        threatOn = resources.getString(StringRes.network_threat);
                                        appTitle = resources.getString(StringRes.network_attack);
                                        packageName = resources.getString(StringRes.generic_network_message);
                                        icon = ContextCompat.getDrawable(context, Drawables.network);
                                        description = buildDescription(resources, riskLevel, StringRes.network_threat_description, StringRes.network_threat_description_suffix);

                                    } else if (key.equals(PropertiesConsts.SpecialProperties.AppVersionNotUpdated.name())) {
                                        threatOn = resources.getString(StringRes.security_policy);
                                        appTitle = resources.getString(StringRes.version_update_ui_title);
                                        packageName = resources.getString(StringRes.unsecured_device_settings_title);

                                        int deviceIcon = Drawables.ic_launcher;
                                        if (riskEvaluator.isUnsupported()) {
                                            deviceIcon = Drawables.ic_launcher;
                                        }

                                        // The launcher icon is used whether or not the evaluator
                                        // reports the device as unsupported.
                                        icon = ContextCompat.getDrawable(context, deviceIcon);
                                        description = buildDescription(resources, riskLevel, StringRes.outdated_version_threat_description, StringRes.outdated_version_threat_description_suffix);

                                    }  else if(key.equals(PropertiesConsts.SpecialProperties.OutdatedOSVersionAndroid.name())) {
                                        threatOn = resources.getString(StringRes.security_policy);
                                        appTitle = resources.getString(StringRes.os_version_update_ui_title);
                                        packageName = resources.getString(StringRes.unsecured_device_settings_title);

                                        icon = ContextCompat.getDrawable(context, Drawables.device);
                                        description = buildDescription(resources, riskLevel, StringRes.outdated_os_version_threat_description, StringRes.general_threat_description_suffix);
                                    } else if (key.equals(CellularAttackType.SS7VoiceAttack.name())) {
                                        appTitle = resources.getString(StringRes.ss7_voice_attack_title);
                                        packageName = resources.getString(StringRes.ss7_attack_message);
                                        icon = ContextCompat.getDrawable(context, Drawables.ic_phone_in_talk_white_48dp);
                                        description = buildDescription(resources, riskLevel, StringRes.ss7_version_threat_description, StringRes.general_threat_description_suffix);
                                    } else if (key.equals(PropertiesConsts.SpecialProperties.BlueBorneVulnerability.name())) {
                                        // No subtitle is set here, so the row keeps the empty
                                        // default.
                                        appTitle = resources.getString(StringRes.blue_borne_threat_title);
                                        icon = ContextCompat.getDrawable(context, Drawables.device);
                                        description = buildDescription(resources, riskLevel, StringRes.blue_borne_threat_title, StringRes.general_threat_description_suffix);
                                    } else {
                                        appTitle = resources.getString(StringRes.device_anomalies);
                                        packageName = resources.getString(StringRes.suspicious_behaviour_detected);
                                        icon = ContextCompat.getDrawable(context, Drawables.device);
                                    }

                                    // Runs for every non-null key, whatever display branch ran, so
                                    // the button action depends only on the key.
                                    bindPropertyActions(propertyinfo, threatViewHolder);

                                }
                                break;
                            }

                            case APPLICATION: {
                                threatOn = resources.getString(StringRes.application_threat);
                                // APPLICATION threats are always MalwareInfo; the package name is
                                // resolved through the PackageManager with no flags.
                                MalwareInfo malware = (MalwareInfo) threat;
                                ApplicationInfo appInfo = null;
                                try {
                                    LogServices.verbose("get package info");
                                    appInfo = packageManager.getApplicationInfo(malware.getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException exception) {
                                    LogServices.warning("Package not found: " + malware.getPackageName());
                                    // The row is left unbound when the package is missing
                                    return;
                                }

                                // The icon and label come from the installed package, and the
                                // subtitle shows the raw package name.
                                icon = riskEvaluator.loadAppIcon(context, appInfo);
                                appTitle = packageManager.getApplicationLabel(appInfo).toString();
                                packageName = malware.getPackageName();

                                // System apps get a Details button and the generic suffix; other
                                // apps get an Uninstall button and the app-specific suffix.
                                boolean isSystemApp = riskEvaluator.isMalwareSystemApp(malware);
                                if (isSystemApp) {
                                    threatViewHolder.threatAction = ThreatRowAction.DETAILS;
                                    threatViewHolder.actionButton.setText(StringRes.button_details);
                                    description = buildDescription(resources, riskLevel, StringRes.app_threat_description, StringRes.general_threat_description_suffix);
                                } else {
                                    threatViewHolder.threatAction = ThreatRowAction.UNINSTALL;
                                    threatViewHolder.actionButton.setText(StringRes.uninstall);
                                    description = buildDescription(resources, riskLevel, StringRes.app_threat_description, StringRes.app_threat_description_suffix);
                                }

                                break;
                            }

                            case DEVICE_DETECTED_ATTRIBUTE: {
                                threatOn = resources.getString(StringRes.device_threat);
                                // DEVICE_DETECTED_ATTRIBUTE threats are always
                                // DeviceDetectedAttributeInfo.
                                DeviceDetectedAttributeInfo deviceInfo = (DeviceDetectedAttributeInfo) threat;
                                String key = deviceInfo.getKey();
                                // A null or empty key skips both the display text and
                                // bindDetectedAttributeActions, so the button keeps whatever text
                                // and action the holder already had.
                                if (StringUtils.isNotEmpty(key)) {
                                    // Only SMS phishing has its own text. Other keys keep the
                                    // device-threat header, empty texts and a null description,
                                    // but still get the Details action.
                                    if (key.equals(SmsAttackType.SMS_PHISHING.name())) {
                                        threatOn = resources.getString(StringRes.phishing_threat);
                                        description = buildDescription(resources, riskLevel, StringRes.sms_phishing_threat_description, StringRes.sms_phishing_threat_description_suffix);
                                        appTitle = resources.getString(StringRes.malicious_text_message_title);
                                        String msgAddress = deviceInfo.getMsgAddress();
                                        // The subtitle appends the sender after one space when the
                                        // message address is non-empty; otherwise it uses the
                                        // default subtitle without an address.
                                        packageName = StringUtils.isNotEmpty(msgAddress) ?
                                                resources.getString(StringRes.malicious_text_message_sub_title) + " " + msgAddress :
                                                resources.getString(StringRes.malicious_text_message_default_sub_title);
                                        icon = ContextCompat.getDrawable(context, Drawables.ic_textsms_white_48dp);
                                    }

                                    bindDetectedAttributeActions(deviceInfo, threatViewHolder);
                                }
                                break;
                            }
                            // Unhandled threat types show an empty header and the default empty
                            // fields.
                            default: {
                                threatOn = "";
                                break;
                            }
                        }

                        // The row layout may not have an icon view; in that case the miss is only
                        // logged and the icon is skipped.
                        ImageView thumbnailView = threatViewHolder.appIcon;
                        if (thumbnailView == null) {
                            LogServices.verbose("icon == null");
                        } else {
                            thumbnailView.setImageDrawable(icon);
                        }

                        // The threat's action list decides whether the ignore button appears.
                        List<ThreatAction> threatActions = threat.getThreatOn();

                        // The button is shown only when USER_APPROVE is present and the threat is
                        // not yet approved. Approved threats get it disabled and hidden. Examples:
                        // [USER_APPROVE] with approved=false gives VISIBLE and enabled;
                        // approved=true gives GONE and disabled; an empty or null list gives GONE
                        // with the enabled state untouched.
                        int visibility = View.GONE;
                        if ((threatActions != null) && !threatActions.isEmpty()) {
                            if (threatActions.contains(ThreatAction.USER_APPROVE)) {
                                boolean shouldEnableIgnoreButton = true;
                                String ignoreText = resources.getString(StringRes.ignore);
                                if (threat.isApproved()) {
                                    shouldEnableIgnoreButton = false;
                                } else {
                                    visibility = View.VISIBLE;
                                }
                                threatViewHolder.ignoreButton.setEnabled(shouldEnableIgnoreButton);
                                threatViewHolder.ignoreButton.setText(ignoreText);
                            }
                        }

                        threatViewHolder.ignoreButton.setVisibility(visibility);
                        // Reset on every bind so a progress bar shown on a recycled holder does
                        // not stay visible.
                        threatViewHolder.ignoreProgressBar.setVisibility(View.GONE);


                        threatViewHolder.threatTypeTitle.setText(threatOn);
                        // ContextCompat.getColor turns the colour resource id into an ARGB value,
                        // which is shared by the header text and the side line.
                        int riskLevelDrawable = ContextCompat.getColor(context, riskLevelColor);
                        threatViewHolder.threatTypeTitle.setTextColor(riskLevelDrawable);
                        threatViewHolder.appName.setText(appTitle);
                        threatViewHolder.packageName.setText(packageName);
                        // A null description clears the text, for example for an unknown
                        // detected-attribute key.
                        threatViewHolder.description.setText(description);
                        threatViewHolder.lineView.setBackgroundColor(riskLevelDrawable);
                    }

                    break;
                }

                default: {
                    break;
                }
            }

        }catch (Exception e)
        {
            // Any exception during binding, such as a failed cast, is only logged at verbose
            // level, and the row keeps whatever was set before the failure.
            LogServices.verbose("got error in onBindViewHolder: " + e);
        }

    }

    /**
     * Returns the description resource text, one space, the risk placeholder filled with the risk
     * label, then the suffix resource text, with the space and risk part in bold.
     */
    private SpannableStringBuilder buildDescription(Resources resources, String riskLevel, int description, int descriptionSuffix)
    {
        // description and descriptionSuffix are string resource ids, not text.
        String message = resources.getString(description);
        int messageLength = message.length();
        String riskLevelString = resources.getString(StringRes.risk_placeholder);
        // String.format fills the placeholder resource with the single risk label argument.
        riskLevelString = String.format(riskLevelString, riskLevel);
        // The suffix is appended with no separator, so any spacing before it has to come from the
        // strings themselves.
        message = message + " " + riskLevelString + resources.getString(descriptionSuffix);
        SpannableStringBuilder textView = new SpannableStringBuilder(message);
        // Example: a 9-character message and an 11-character risk string give the span [9, 21):
        // index 9 is the space and 10 to 20 are the risk text, so the suffix starts at 21. The
        // INCLUSIVE_INCLUSIVE flag also bolds text later inserted at either edge.
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        // Bold covers the separating space and the risk level text
        textView.setSpan(boldStyle, messageLength, riskLevelString.length() + messageLength + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return textView;
    }

    /**
     * Chooses the row button text and the action that the holder reports, from the property key
     * alone. A null key leaves the holder's previous button state untouched.
     */
    private void bindPropertyActions(PropertyInfo propertyinfo, ThreatRowViewHolder threatViewHolder) {
        String key = propertyinfo.getKey();

        if (key != null) {
            // OPEN_SETTINGS is the starting action; the branches below replace it, except the
            // branch for the two settings literals, screen lock and encryption.
            threatViewHolder.threatAction = ThreatRowAction.OPEN_SETTINGS;

            // The wifi test comes first, so a key the fragment reports as a wifi threat always
            // gets the disconnect button, even if it also matches a later key.
            if (this.isWifiKey(key)) {
                threatViewHolder.actionButton.setText(StringRes.disconnect_from_wifi);
                threatViewHolder.threatAction = ThreatRowAction.TURN_WIFI_OFF;
            } else if (key.equals("Settings.System.INSTALL_NON_MARKET_APPS:") || key.equals("Settings.System.ADB_ENABLED:")
                    || key.equals(DeviceSecurityIssue.NoScreenLockProtection.name())
                    || key.equals(DeviceSecurityIssue.DataNotEncrypted.name())) {
                // These four keys keep the OPEN_SETTINGS action set above.
                threatViewHolder.actionButton.setText(StringRes.open_settings);
            } else if (key.equals(PropertiesConsts.SpecialProperties.AppVersionNotUpdated.name())) {
                threatViewHolder.actionButton.setText(StringRes.update_version_button);
                threatViewHolder.threatAction = ThreatRowAction.OPEN_GOOGLE_PLAY;
            } else if (key.equals(DeviceSecurityIssue.androidNotificationsDisabled.name())
                    || key.equals(DeviceSecurityIssue.androidNoLocationPermission.name())) {
                threatViewHolder.actionButton.setText(StringRes.app_settings_button);
                // Notification and location-permission issues open the app's info screen instead
                // of system settings.
                threatViewHolder.threatAction = ThreatRowAction.OPEN_APP_INFO;
            } else if (key.equals(DeviceSecurityIssue.AccessibilityDisabled.name())) {
                threatViewHolder.actionButton.setText(StringRes.open_settings);
                threatViewHolder.threatAction = ThreatRowAction.OPEN_ACCESSIBILITY;
            } else {
                // Any other key, including root, network and version-free device keys, gets a
                // Details button.
                threatViewHolder.actionButton.setText(StringRes.button_details);
                threatViewHolder.threatAction = ThreatRowAction.DETAILS;
            }
        }
    }

    /**
     * Resets the button to Details first, so a recycled holder never keeps an OPEN_SMS action from
     * a previous phishing row; only SMS phishing switches it to OPEN_SMS.
     */
    private void bindDetectedAttributeActions(DeviceDetectedAttributeInfo threat, ThreatRowViewHolder threatViewHolder) {
        String key = threat.getKey();

        threatViewHolder.actionButton.setText(StringRes.button_details);
        threatViewHolder.threatAction = ThreatRowAction.DETAILS;

        if (StringUtils.isNotEmpty(key)) {
            if (key.equals(SmsAttackType.SMS_PHISHING.name())) {
                threatViewHolder.actionButton.setText(StringRes.open_text_message);
                threatViewHolder.threatAction = ThreatRowAction.OPEN_SMS;
            }
        }
    }

    private boolean isWifiKey(String key) {
        // Unlike isRootedKey and isSettingsKey, this calls the fragment without a null check.
        return fragment.isWifiThreat(key);
    }

    /**
     * Inflates the separator or threat-row layout for the view type, with attachToRoot false
     * because RecyclerView attaches the view itself. An unknown type, or an exception while
     * inflating, returns null after logging.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        try
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup viewGroup = null;

            switch (viewType) {
                case 0: {
                    viewGroup = (ViewGroup) inflater.inflate(Layouts.malware_list_seperator, parent, false);
                    viewHolder = new SeparatorViewHolder(viewGroup);
                    break;
                }
                case 1: {
                    viewGroup = (ViewGroup) inflater.inflate(Layouts.threat_list_row, parent, false);
                    // The listener is fixed into the holder here, so later setListener calls do
                    // not reach holders that already exist.
                    viewHolder = new ThreatRowViewHolder(viewGroup, this.listener);
                    break;
                }
                default: {
                    LogServices.verbose("unsupported view holder");
                }
            }
        }catch (Exception e)
        {
            LogServices.verbose("got error in onCreateViewHolder: " + e);
        }

        return viewHolder;
    }

    /**
     * Applies only to holders created after this call.
     */
    public void setListener(OnThreatActionListener listener) {
        this.listener = listener;

    }


    /**
     * Replaces the list reference and refreshes every row. lastAnimatedPosition is kept, so after
     * rows 0 to 9 have shown, a refresh animates only position 10 and above. With animate=false,
     * those later positions stay still as well.
     */
    public void setThreats(List<BasicThreatModel> threats, boolean animate) {
        this.threats = threats;
        this.animateItems = animate;
        notifyDataSetChanged();
    }

    /**
     * No bounds or null-list check; returns null for separator positions.
     */
    public BasicThreatModel getItem(int position) {
        return threats.get(position);
    }

    private boolean isRootedKey(String issueKey) {
        // Without a fragment, no key counts as a root threat.
        return fragment != null ? fragment.isRootThreat(issueKey, false) : false;
    }

    private boolean isSettingsKey(String key) {
        // Without a fragment, no key counts as a settings threat, so those rows fall through to
        // the later key checks.
        return fragment != null ? fragment.isSettingsThreat(key) : false;
    }


    /**
     * Both holder types extend ThreatViewHolder, so each recycled holder, separator or threat row,
     * gets clearRootAnimation before reuse.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ThreatViewHolder threatViewHolder = (ThreatViewHolder) holder;
        threatViewHolder.clearRootAnimation();
    }


    /**
     * Slides a row from one screen height below its place up to its resting position over 700 ms,
     * with a deceleration factor of 3.
     */
    private void animateItem(View view, int position) {
        // Each position animates at most once, in increasing order. Example with animateItems
        // false and lastAnimatedPosition -1: binding 0, 1, 2 animates each, but binding 3 does
        // not. Scrolling back to 1 also does not animate, since 1 is not above 2.
        if ((animateItems || position < 3) && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(riskEvaluator.getScreenHeight(context));
            view.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(700)
                    .start();
        }
    }

}
