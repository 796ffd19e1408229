/*
 * Holds one row of the app list: either a separator carrying only a type and a label, or an app
 * entry with id, name, package, status text, secure state and ScanType. The constructor used
 * decides the kind. The app constructor leaves viewType at its APP default, and the separator
 * constructor leaves all app fields null.
 */
package com.obvoza.components.categories.model;

import com.obvoza.common.model.ScanType;

public class AppRowItem {

    private String appId;
    private String appName;
    private String packageName;
    private String statusText;
    /**
     * Stays 0 for separator rows, because only the app constructor sets it.
     */
    private int secureState = 0;
    private AppRowType viewType = AppRowType.APP;
    private String separatorText;
    /**
     * Starts true. Only setShowBottomDivider changes it.
     */
    private boolean showBottomDivider = true;
    private ScanType analyzeType;

    /**
     * Separator constructor. The package name stays null, so icon loading has nothing to look up.
     */
    public AppRowItem(AppRowType viewType, String text) {
        super();
        this.viewType = viewType;
        this.separatorText = text;
    }

    public AppRowItem(String appId, String appName, String packageName, String statusTxt, int secureState, ScanType analyzeType) {
        super();
        this.appId = appId;
        this.appName = appName;
        this.packageName = packageName;
        this.statusText = statusTxt;
        this.secureState = secureState;
        this.analyzeType = analyzeType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSecureState() {
        return secureState;
    }

    public AppRowType getViewType() {
        return viewType;
    }

    public String getSeparatorText() {
        return separatorText;
    }

    public ScanType getAnalyzeType() {
        return analyzeType;
    }

    public void setShowBottomDivider(final boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }

    public boolean isShowBottomDivider() {
        return showBottomDivider;
    }

    @Override
    public String toString() {
        return "AppAnalysisRowItem{" +
                "mSecureState=" + secureState +
                ", mAppAnalyzeType=" + analyzeType +
                ", mAppID='" + appId + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mPackageName='" + packageName + '\'' +
                ", mStatusText='" + statusText + '\'' +
                ", mViewType=" + viewType +
                ", mSeparatorText='" + separatorText + '\'' +
                ", mShowBottomDivider=" + showBottomDivider +
                '}';
    }
}
