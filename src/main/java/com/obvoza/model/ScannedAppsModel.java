/*
 * Records application ids in the ActiveAndroid table "scanned_apps", which has the app id as its
 * only column. equals and hashCode first defer to the Model base class and then add the app id, so
 * equality depends on both.
 */
package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Model for ActiveAndroid database.
 */
@Table(name = ScannedAppsModel.SCANNED_APPS_TABLE)
public class ScannedAppsModel extends Model {

    /**
     * Constants
     */
    public static final String SCANNED_APPS_TABLE = "scanned_apps";

    public static final String COLUMN_APP_ID = "app_id";

    /**
     * Application ID.
     */
    @Column(name = COLUMN_APP_ID)
    public String mAppId;

    /**
     * Leaves mAppId null; ActiveAndroid fills it when it reads a row.
     */
    public ScannedAppsModel() {
    }

    public ScannedAppsModel(String appId) {
        init(appId);
    }

    private void init(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two objects with the same app id are still unequal when the base class equals returns
        // false.
        if (!super.equals(o)) return false;

        ScannedAppsModel that = (ScannedAppsModel) o;

        if (mAppId != null ? !mAppId.equals(that.mAppId) : that.mAppId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mAppId != null ? mAppId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ScannedAppsModel{" +
                "mAppId='" + mAppId + '\'' +
                '}';
    }
}
