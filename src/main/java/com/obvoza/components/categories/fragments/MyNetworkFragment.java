/*
 * Shows the network summary: counts of scanned Wi-Fi networks and attacks stored in AppPrefs, and
 * up to four rows of Wi-Fi history from DeviceNetworkHelper. initViews, run from onViewCreated,
 * finds the views and keeps two parallel lists of section layouts and their loading indicators.
 * refreshNetworks, run on every onResume, fills the counters and rows and then schedules each
 * loader to be hidden. The first history row is marked connected when it matches the current Wi-Fi
 * network, and its status colour then depends on the threat models passed to setThreatModels
 * before resume.
 */
package com.obvoza.components.categories.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.model.WifiEntry;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.policy.enums.RiskLevel;
import com.obvoza.resources.ColorRes;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.PropertyInfo;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class MyNetworkFragment extends CategoryBaseFragment {

    //----------------------------------------  Class Fields and Constants  ---------------------------------------------
    public static final String TAG = MyNetworkFragment.class.getSimpleName();
    /**
     * Parallel to loadingIndicators: the entry at each index is the layout revealed when the
     * indicator at the same index is hidden.
     */
    private List<View> mainLayouts;
    private List<AVLoadingIndicatorView> loadingIndicators;
    private TextView networkCounter, attackCounter;
    /**
     * The four history row views, filled in the iteration order of the Wi-Fi history set;
     * refreshNetworks never uses more than these four.
     */
    private ArrayList<ViewGroup> networkRows;

    /**
     * Read only when the first row shows as connected, to choose its status colour and click
     * behaviour; null leaves the colour white.
     */
    private ArrayList<BasicThreatModel> threatModels;

    @Inject
    DeviceNetworkHelper mUtils;

    @Inject
    AppPrefs mPersistenceManager;

    /**
     * Stores the reference only; it affects the status colour on the next refreshNetworks run.
     */
    public void setThreatModels(ArrayList<BasicThreatModel> threatModels) {
        this.threatModels = threatModels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(Layouts.my_network_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogServices.verbose("onViewCreated");

        initViews(view);
    }

    public void initViews(View view) {

        // Failures are logged and swallowed. Any fields left null then make refreshNetworks throw,
        // and it also catches and logs that.
        try {
//          panel config
            super.setUpPanel();

            // Both lists are filled section by section, so the same index refers to one section in
            // each.
            mainLayouts = new ArrayList<>();
            loadingIndicators = new ArrayList<>();

            headerTitle.setText(getResources().getString(StringRes.my_network_header));

            final LinearLayout layout = (LinearLayout) view.findViewById(Ids.security_history_layout);

            final TextView title = (TextView) layout.findViewById(Ids.title);
            title.setText(getString(StringRes.security_history));

            final int section1Id = Ids.network_scanned_layout;
            final ViewGroup section1 = (ViewGroup) view.findViewById(section1Id);
            mainLayouts.add(section1.findViewById(Ids.main_layout));
            loadingIndicators.add((AVLoadingIndicatorView) section1.findViewById(Ids.loading_indicator));
            networkCounter = (TextView) section1.findViewById(Ids.counter);
            final TextView sTitle = (TextView) section1.findViewById(Ids.title);
            sTitle.setText(getString(StringRes.networks_scanned));

            final int section2Id = Ids.attacks_detected_layout;
            final ViewGroup section2 = (ViewGroup) view.findViewById(section2Id);
            mainLayouts.add(section2.findViewById(Ids.main_layout));
            loadingIndicators.add((AVLoadingIndicatorView) section2.findViewById(Ids.loading_indicator));
            attackCounter = (TextView) section2.findViewById(Ids.counter);
            final TextView tTitle = (TextView) section2.findViewById(Ids.title);
            tTitle.setText(getString(StringRes.attacks_detected));

            ViewGroup section3 = (ViewGroup) view.findViewById(Ids.connected_networks_layout_1);
            ViewGroup section4 = (ViewGroup) view.findViewById(Ids.connected_networks_layout_2);
            ViewGroup section5 = (ViewGroup) view.findViewById(Ids.connected_networks_layout_3);
            ViewGroup section6 = (ViewGroup) view.findViewById(Ids.connected_networks_layout_4);

            // The order of adds here decides which history entry goes into which slot.
            networkRows = new ArrayList<>();

            networkRows.add(section3);
            networkRows.add(section4);
            networkRows.add(section5);
            networkRows.add(section6);

        } catch (Exception e) {
            LogServices.error("Failed to init NetworkFragment UI", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogServices.verbose("onResume");
        refreshNetworks();
    }

    //---------------------------------------- class methods  ------------------------------------------------
    private void refreshNetworks() {
        try {
            // Counters come straight from stored values, not from the history set, so they can
            // exceed the four rows shown.
            int networkScannedCount = mPersistenceManager.getWifiNetworkScannedCount();
            networkCounter.setText(String.valueOf(networkScannedCount));

            int networkAttackCount = mPersistenceManager.getWifiNetworkAttackCount();
            attackCounter.setText(String.valueOf(networkAttackCount));

            Set<WifiEntry> wifiNetworkWrapperSet = mUtils.getWifiHistory();
            for (ViewGroup networkRow : networkRows) {
                networkRow.setVisibility(View.GONE);
            }
            if (CollectionUtils.isNotEmpty(wifiNetworkWrapperSet)) {
                // Counts rows filled, not entries read. Entries with an empty BSSID or SSID are
                // skipped without advancing it, so the next valid entry reuses that row.
                int i = 0;
                for (WifiEntry wifiEntry : wifiNetworkWrapperSet) {
                    LogServices.verbose("wifiNetworkWrapper: " + wifiEntry);

                    // All rows are hidden above, so only rows filled on this resume are visible.
                    ViewGroup row = networkRows.get(i);
                    TextView name = (TextView) row.findViewById(Ids.name);
                    final String macAddress = wifiEntry.getBssid();
                    final String ssid = wifiEntry.getSsid();

                    if (StringUtils.isNotEmpty(macAddress) && StringUtils.isNotEmpty(ssid)) {
                        // Double-quote characters are stripped for display only; the raw SSID,
                        // quotes included, is still used in the connected comparison below.
                        name.setText(ssid.replaceAll("\"", ""));
                        TextView status = (TextView) row.findViewById(Ids.status);

                        boolean isConnected = false;
                        // Only the first filled row is checked against the current connection.
                        // Other rows are always bound as not connected, and their typeface is not
                        // touched here.
                        if (i == 0) {
                            if (mUtils.isConnectedToWifi() && ssid.equals(mUtils.getCurrentSsid())) {
                                isConnected = true;
                                name.setTypeface(null, Typeface.BOLD);
                                status.setTypeface(null, Typeface.BOLD);
                            } else {
                                name.setTypeface(null, Typeface.NORMAL);
                                status.setTypeface(null, Typeface.NORMAL);
                            }
                        }

                        bindNetworkRow(status, wifiEntry, isConnected);
                        row.setVisibility(View.VISIBLE);

                        i++;

                        // at most four rows are shown
                        if (i == 4) {
                            break;
                        }
                    }
                }
            }

            // Runs even when the history is empty, so the loaders are hidden in every case that
            // reaches this point.
            startRowAnimations();
        } catch (Exception e) {
            LogServices.error("Failed to init data", e);
        }
    }

    /**
     * The status text has three cases. When connected, it shows the connected label in the colour
     * from resolveStatusColor. A positive timestamp shows a relative time in dark gray. A zero or
     * negative timestamp clears the text.
     */
    private void bindNetworkRow(TextView statusText, WifiEntry network, boolean isConnected) {
        long lastTimestamp = network.getTimestamp();

        if (isConnected) {
            statusText.setText(mainActivity.getString(StringRes.connected));
            int color = resolveStatusColor(statusText);
            statusText.setTextColor(ContextCompat.getColor(mainActivity, color));
        } else if (lastTimestamp > 0) {
            Date d = new Date();
            // DateUtils formats the gap from now; for example, a timestamp 300000 ms before now
            // gives a span such as 5 minutes ago. A minimum resolution of 0 lets it use the finest
            // unit.
            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(lastTimestamp,
                    d.getTime(),
                    0);
            LogServices.verbose("displayLast connect time with " + relativeTime);
            statusText.setText(relativeTime);
            statusText.setTextColor(ContextCompat.getColor(mainActivity,
                    ColorRes.text_dark_gray_color));
        } else {
            statusText.setText("");
        }
    }

    /**
     * Scans threatModels until the first key that mUtils marks as a special property, and that
     * threat's level picks the colour: HI gives ColorRes.threat, MD gives ColorRes.risk, and
     * anything else stays white. For example, threats with levels MD then HI, where only the
     * second has a special key, give ColorRes.threat.
     */
    private int resolveStatusColor(TextView statusText) {
        RiskLevel missingLevel = null;
        boolean missingMemory = false;
        int statusColor = ColorRes.white;
        if (threatModels != null) {
            for (BasicThreatModel threat : threatModels) {
                missingLevel = mUtils.getThreatRiskLevel(threat);
                // Each entry must be a PropertyInfo for this cast to succeed.
                String key = ((PropertyInfo) threat).getKey();

                if (mUtils.isSpecialProperty(key)) {
                    missingMemory = true;
                    break;
                }
            }

            // Only when such a threat exists does the status text get a MyNetworkClickListener.
            if (missingMemory) {
                statusText.setOnClickListener(new MyNetworkClickListener(this));
                switch (missingLevel) {
                    case HI:
                        statusColor = ColorRes.threat;
                        break;
                    case MD:
                        statusColor = ColorRes.risk;
                        break;
                }
            }
        }

        return statusColor;
    }

    /**
     * Hides each section's loader after a staggered delay of 1500 ms plus 100 ms per index, so the
     * first section appears at 1500 ms and the second at 1600 ms. Each new Handler uses the
     * current thread's looper, which is the main thread when this is called from onResume.
     */
    private void startRowAnimations() {
        for (int i = 0; i < loadingIndicators.size(); i++) {
            final AVLoadingIndicatorView loadingIndicator = loadingIndicators.get(i);
            final View mainLayout = mainLayouts.get(i);
            new Handler().postDelayed(new MyNetworkHideLoaderRunnable(this, loadingIndicator, mainLayout), (i * 100) + 1500);
        }
    }
}
