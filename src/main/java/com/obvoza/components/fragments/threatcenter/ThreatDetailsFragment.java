/*
 * Base screen for one threat: a subclass supplies the icon, title and subtitle and may rewrite the
 * description, and this class lays them out, rendering the description as HTML in a WebView. The
 * threat must be set with setThreat before onResume. On each resume a null threat sends the user
 * back; otherwise every hook is called in turn and the views are filled.
 */
package com.obvoza.components.fragments.threatcenter;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.fragments.MainActivityFragment;
import com.dalsato.mobile_shared.model.BasicThreatModel;

import roboguice.inject.InjectView;

public abstract class ThreatDetailsFragment extends MainActivityFragment {

    public static final String TAG = ThreatDetailsFragment.class.getSimpleName();
    /**
     * Shared with subclasses, which cast it to their own model type and may change its
     * description.
     */
    protected BasicThreatModel threat;

    @InjectView(tag = "iv_malware_app_icon")
    ImageView iconView;

    @InjectView(tag = "tv_malware_app_name")
    TextView appNameView;

    @InjectView(tag = "tv_malware_package")
    TextView packageView;

    @InjectView(tag = "tv_malware_description")
    WebView descriptionView;

    @InjectView(tag = "tv_error")
    TextView errorView;

    @Inject
    protected PackageManager mPackageManager;

    @Inject
    DeviceNetworkHelper mUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(Layouts.threat_details_fragment, container, false);
    }

    @Override
    public void onResume() {

        if (threat == null) {
            LogServices.warning("malware is null!");
            goBack();
        } else {
            showThreat();
        }

        super.onResume();
    }

    private void showThreat() {

        iconView.setImageDrawable(getIcon());

        appNameView.setText(getTitle());

        String subtitle = getSubtitle();

        // An empty or null subtitle hides the row, as PropertyFragment's null subtitle does.
        if (TextUtils.isEmpty(subtitle)) {
            packageView.setVisibility(View.GONE);
        } else {
            packageView.setText(subtitle);
        }

        /**
         * Description
         */
        LogServices.verbose("displaying server description");

        loadDescription();
    }

    private void loadDescription() {

        // Subclasses set or adjust the threat's description here before it is read, so the order
        // of these two steps matters.
        updateDescription();

        String description = threat.getDescription();

        // A blank description leaves the WebView empty and shows no error.
        if (hasText(description)) {
            LogServices.verbose("MalwareActivity#updatePackageInfo description: " + description);

            try {
                loadHtml(description);
            } catch (Exception e) {
                LogServices.warning("Could not load WebView. Error: " + e.getCause());
                errorView.setText(StringRes.threat_information_unavailable);
            }
        }
    }

    protected boolean hasText(String v) {
        return !isBlank(v);
    }

    protected boolean isBlank(String v) {
        // Whitespace counts as blank: isBlank("  ") gives true, so hasText("  ") is false.
        return v == null || v.trim().length() == 0;
    }

    private void loadHtml(String html) {
        // Transparent so the fragment's background shows behind the description.
        descriptionView.setBackgroundColor(Color.TRANSPARENT);
        // With a null base URL and no history URL, the description is rendered as UTF-8 HTML from
        // the string.
        descriptionView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public boolean isNetworkProperty(String propertyName) {
        return mUtils.isSpecialProperty(propertyName);
    }

    public boolean isRootProperty(String propertyName, boolean isOwn) {
        return mUtils.isRootedThreat(propertyName, isOwn);
    }

    public void setThreat(BasicThreatModel threat) {
        this.threat = threat;
    }

    /**
     * Goes back through the host activity as if the back button were pressed.
     */
    protected void goBack() {
        mainActivity.onBackPressed();
    }

    protected abstract void updateDescription();

    protected abstract Drawable getIcon();

    protected abstract String getTitle();

    protected abstract String getSubtitle();
}
