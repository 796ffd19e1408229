package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One app version seen on the device, in the "app_change" table: when it last changed
 * (timestamp, milliseconds) and how many times it was uploaded (count).
 */
@Table(name = AppChangeModel.TABLE_NAME)
public class AppChangeModel extends Model {

    public static final String TABLE_NAME = "app_change";

    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_COUNT = "count";

    @Column(name = COLUMN_PACKAGE_NAME)
    public String packageName;

    @Column(name = COLUMN_VERSION)
    public String version;

    @Column(name = COLUMN_TIMESTAMP)
    public long timestamp;

    @Column(name = COLUMN_COUNT)
    public int count;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public AppChangeModel() {
    }

    public AppChangeModel(String packageName, String version, long timestamp) {
        this.packageName = packageName;
        this.version = version;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return String.format("AppChangeModel [packageName: %s, version: %s, timestamp: %s, count: %s]", packageName,
                version, timestamp, count);
    }
}
