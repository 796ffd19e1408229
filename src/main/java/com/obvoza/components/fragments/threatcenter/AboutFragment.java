/*
 * Fills an about screen from injected settings and preferences: the app version, the last-modified
 * times of the policy and the description shown as UTC dates, the gateway server, and the device
 * and dashboard IDs, then wires up a privacy link. The layout is inflated in onCreateView and the
 * views are filled once in onViewCreated, so the text reflects values read at that moment and is
 * not refreshed afterwards.
 */
package com.obvoza.components.fragments.threatcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.components.fragments.MainActivityFragment;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.status_update.ConnectivityUpdateManager;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import roboguice.inject.InjectView;

public class AboutFragment extends MainActivityFragment {

    @InjectView(tag = "version")
    TextView versionView;

    @InjectView(tag = "policy")
    TextView policyView;

    @InjectView(tag = "description")
    TextView descriptionView;

    @InjectView(tag = "device_id_title")
    TextView deviceIdTitleView;

    @InjectView(tag = "device_id")
    TextView deviceIdView;

    @InjectView(tag = "dashboard_id_title")
    TextView dashboardIdTitleView;

    @InjectView(tag = "dashboard_id")
    TextView dashboardIdView;

    @InjectView(tag = "server_address")
    TextView serverAddressView;

    @InjectView(tag = "privacy")
    TextView privacyView;

    @Inject
    CommonUtils mCommonUtils;

    @Inject
    VPNSettingsProvider mVPNSettingsProvider;

    @Inject
    ConnectivityUpdateManager mConnectivityUpdateManager;

    @Inject
    AppPrefs mPersistenceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(Layouts.about_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the super call, once the inflated layout exists, so the tagged views can be
        // written.
        populateViews();
    }

    private void populateViews() {

        versionView.setText(mCommonUtils.getApplicationVersion());
        long policyTime = mPersistenceManager.getPolicyLastModified();
        long descriptionTime = mPersistenceManager.getDescriptionLastModified();

        String policy = formatTime(policyTime);
        String description = formatTime(descriptionTime);

        policyView.setText(policy);
        descriptionView.setText(description);

        serverAddressView.setText(mVPNSettingsProvider.getSettings().getGwServer());

        // Reused for both ID rows; each branch sets it before use, so the title and value of a row
        // always share one visibility.
        int visibility;

        String deviceId = mPersistenceManager.getDeviceId();

        // isNotEmpty is null-safe and does not trim, so a null or empty ID hides both views, while
        // an ID made only of spaces is still shown.
        if (StringUtils.isNotEmpty(deviceId)) {
            visibility = View.VISIBLE;
            deviceIdView.setText(deviceId);
        } else {
            visibility = View.GONE;
        }

        deviceIdTitleView.setVisibility(visibility);
        deviceIdView.setVisibility(visibility);

        String dashboardId = mPersistenceManager.getDeviceManagement();

        if (StringUtils.isNotEmpty(dashboardId)) {
            visibility = View.VISIBLE;
            dashboardIdView.setText(dashboardId);
        } else {
            visibility = View.GONE;
        }

        dashboardIdTitleView.setVisibility(visibility);
        dashboardIdView.setVisibility(visibility);

        // The listener holds this fragment so it can reach the fragment's activity when tapped.
        privacyView.setOnClickListener(new PrivacyLinkListener(this));
    }

    /**
     * Returns the time as a medium-style date and time in UTC, or the NA string when the stored
     * value is zero or negative; for example, a stored 0 shows NA.
     */
    protected String formatTime(long timeInMillis) {
        if (timeInMillis > 0) {
            DateTime d = new DateTime(timeInMillis, DateTimeZone.UTC);
            return DateTimeFormat.mediumDateTime().print(d);
        } else {
            return getString(StringRes.NA);
        }
    }
}
