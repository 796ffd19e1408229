package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * The threat factors the server gave one app, cached in the "app_threat_factors" table until
 * validUntil (milliseconds).
 */
@Table(name = AppThreatFactorsModel.TABLE_NAME)
public class AppThreatFactorsModel extends Model {

    public static final String TABLE_NAME = "app_threat_factors";

    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_THREAT_FACTORS = "threat_factors";
    public static final String COLUMN_LAST_UPDATE = "last_update";
    public static final String COLUMN_VALID_UNTIL = "valid_until";
    public static final String COLUMN_STATE = "state";

    @Column(name = COLUMN_APP_ID)
    public String appId;

    @Column(name = COLUMN_PACKAGE_NAME)
    public String packageName;

    @Column(name = COLUMN_THREAT_FACTORS)
    public List<String> threatFactors;

    @Column(name = COLUMN_LAST_UPDATE)
    public long lastUpdate;

    @Column(name = COLUMN_VALID_UNTIL)
    public long validUntil;

    @Column(name = COLUMN_STATE)
    public String state;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public AppThreatFactorsModel() {
    }

    public AppThreatFactorsModel(String appId, String packageName, List<String> threatFactors, long lastUpdate,
                                 long validUntil, String state) {
        this.appId = appId;
        this.packageName = packageName;
        this.threatFactors = threatFactors;
        this.lastUpdate = lastUpdate;
        this.validUntil = validUntil;
        this.state = state;
    }

    @Override
    public String toString() {
        return String.format("AppThreatFactorsModel [appId: %s, packageName: %s, threatFactors: %s, lastUpdate: %s, validUntil: %s, state: %s]",
                appId, packageName, threatFactors, lastUpdate, validUntil, state);
    }
}
