/*
 * Shows details for a flagged application and leaves the screen once that app is gone. On each
 * resume it checks whether the threat is still present. The threat counts as gone if its package
 * can no longer be found or its ID has dropped out of the detector's malware list, and in that
 * case the screen goes back. Otherwise the base class renders the icon, label and package name
 * read from the package manager.
 */
package com.obvoza.components.fragments.threatcenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;
import com.obvoza.resources.StringRes;
import com.obvoza.common.logging.LogServices;
import com.obvoza.malware.MalwareDetection;
import com.dalsato.mobile_shared.enums.ThreatType;
import com.dalsato.mobile_shared.model.BasicThreatModel;
import com.dalsato.mobile_shared.model.MalwareInfo;

public class AppFragment extends ThreatDetailsFragment {

    @Inject
    MalwareDetection mMalwareDedector;

    @Override
    public void onResume() {
        if (threat == null) {
            LogServices.warning("malware is null!");
            goBack();
        }

        // Runs before super.onResume so that a removed app leads back before the base class draws
        // it; passing false keeps the detector's record.
        verifyMalwareInstalled(false);

        super.onResume();
    }

    /**
     * Returns false only when the app is judged uninstalled; a null threat or any exception from
     * the check leaves it true. With removeData set, the detector also marks the threat removed by
     * its ID.
     */
    protected boolean verifyMalwareInstalled(boolean removeData) {

        boolean isInstalled = true;

        if (threat == null)
            return isInstalled;

        try {
            if (hasUninstalled(threat)) {
                LogServices.info("MalwareActivity#verifyMalwareInstalled activity was uninstalled");
                if (removeData)
                    mMalwareDedector.markMalwareRemoved(threat.getThreatId());
                isInstalled = false;
                goBack();
            }
        } catch (Exception e) {
            LogServices.error("Failed to verifyMalwareInstalled", e);
        }

        return isInstalled;
    }

    /**
     * Returns false only when the package lookup succeeds (for application threats) and an entry
     * with the same threat ID is still in the detector list; a missing package or no matching ID
     * gives true.
     */
    private boolean hasUninstalled(BasicThreatModel threat) {
        try {
            if (this.threat != null && this.threat.getThreatType() == ThreatType.APPLICATION) {
                // Throws NameNotFoundException when the package is no longer installed
                mPackageManager.getApplicationInfo(((MalwareInfo) this.threat).getPackageName(), 0);
            }
            for (BasicThreatModel mal : mMalwareDedector.getMalwareList()) {
                if (mal.getThreatId().equals(threat.getThreatId())) {
                    LogServices.verbose("MalwareActivity#hasUninstalled malware still there!");
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogServices.verbose("MalwareActivity#hasUninstalled malware was probably uninstalled due to "
                    + e.getLocalizedMessage());
        }
        return true;
    }

    @Override
    protected void updateDescription() {
        if (mUtils.isMalwareSystemApp((MalwareInfo) threat)) {
            String description = threat.getDescription();

            // The contains check keeps the system-app note from being appended again each time the
            // screen resumes.
            if (!description.contains(getString(StringRes.system_app_description)))
                description += getString(StringRes.system_app_description);

            threat.setDescription(description);
        } else if (isBlank(threat.getDescription())) {
            threat.setDescription(getString(StringRes.generic_malware_message));
        }
    }

    @Override
    protected Drawable getIcon() {

        ApplicationInfo applicationInfo = null;
        
        try {
            applicationInfo = mPackageManager.getApplicationInfo(((MalwareInfo) threat).getPackageName(), 0);
        } catch (Exception e) {
            LogServices.warning("Unable to pull icon", e);
            return null;
        }

        return mUtils.loadAppIcon(mainActivity, applicationInfo);
    }

    @Override
    protected String getTitle() {
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = mPackageManager.getApplicationInfo(((MalwareInfo) threat).getPackageName(), 0);
        } catch (Exception e) {
            LogServices.error("getMainTitle failed", e);
            return null;
        }

        // A null label yields an empty title; a failed lookup above returns null instead.
        return mPackageManager.getApplicationLabel(applicationInfo) != null ? mPackageManager
                .getApplicationLabel(applicationInfo).toString() : "";
    }

    @Override
    protected String getSubtitle() {
        return ((MalwareInfo) threat).getPackageName();
    }
}
