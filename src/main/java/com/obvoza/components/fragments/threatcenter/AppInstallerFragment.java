/*
 * Shows details of an APK file that may not be installed, reading its icon, label and package name
 * from the archive set with setApkFile. These are resolved in onResume before the base class draws
 * them, and the threat's own description is shown unchanged.
 */
package com.obvoza.components.fragments.threatcenter;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.obvoza.common.logging.LogServices;

import java.io.File;
import java.text.MessageFormat;

public class AppInstallerFragment extends ThreatDetailsFragment {

    private File apkFile;

    protected Drawable icon;

    protected String label;

    protected String packageName;

    @Override
    public void onResume() {
        if (apkFile == null) {
            LogServices.warning("APK location is empty !");
            // Without a file, a default app icon and a placeholder label are shown, and
            // packageName keeps its value, so a null package name hides the subtitle row.
            icon = ContextCompat.getDrawable(mainActivity, android.R.drawable.sym_def_app_icon);
            label = "Unknown app";
        } else {
            PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(
                    apkFile.getAbsolutePath(), 0);
            if (packageInfo != null) {

                // Point the archive's application info at the APK so icon and label can be loaded
                packageInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
                packageInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();

                icon = packageInfo.applicationInfo.loadIcon(mPackageManager);
                label = packageInfo.applicationInfo.loadLabel(mPackageManager).toString();
                packageName = packageInfo.applicationInfo.packageName;
            } else {
                // If the archive cannot be parsed, icon, label and package name keep their earlier
                // values, which are null on first use.
                LogServices.warning(MessageFormat.format("Unable to retrieve package info of {0}",
                        apkFile));
            }
        }
        super.onResume();
    }

    @Override
    protected void updateDescription() {
    }

    @Override
    protected Drawable getIcon() {
        return icon;
    }

    @Override
    protected String getTitle() {
        return label;
    }

    @Override
    protected String getSubtitle() {
        return packageName;
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }
}
