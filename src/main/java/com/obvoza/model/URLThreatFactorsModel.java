/*
 * Stores a URL and the list of threat factor strings found for it in the ActiveAndroid table
 * "url_threat_factors". equals and hashCode use only the URL and the list, so two objects match on
 * content and not on database identity.
 */
package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Model for ActiveAndroid database.
 */
@Table(name = URLThreatFactorsModel.THREAT_FACTORS_TABLE)
public class URLThreatFactorsModel extends Model {

    /**
     * Constants
     */
    public static final String THREAT_FACTORS_TABLE = "url_threat_factors";

    public static final String COLUMN_URL = "url";
    public static final String COLUMN_THREAT_FACTORS = "threat_factors";

    /**
     * URL.
     */
    @Column(name = COLUMN_URL)
    public String mURL;

    /**
     * Threat Factors detected for this URL.
     */
    @Column(name = COLUMN_THREAT_FACTORS)
    public List<String> mThreatFactors;

    public URLThreatFactorsModel() {
    }

    public URLThreatFactorsModel(String url, List<String> threatFactors) {
        mURL = url;
        mThreatFactors = threatFactors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        URLThreatFactorsModel that = (URLThreatFactorsModel) o;

        if (mURL != null ? !mURL.equals(that.mURL) : that.mURL != null) return false;
        // List equality depends on order, so ["a","b"] and ["b","a"] are not equal.
        return mThreatFactors != null ? mThreatFactors.equals(that.mThreatFactors) : that.mThreatFactors == null;
    }

    @Override
    public int hashCode() {
        // A null URL and a null list give a hash of 0; otherwise the URL's hash is multiplied by
        // 31 before the list's own List hash is added.
        int result = 0;
        result = 31 * result + (mURL != null ? mURL.hashCode() : 0);
        result = 31 * result + (mThreatFactors != null ? mThreatFactors.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format("DeviceDetectedAttributeModel [url: %s, threatFactors: %s", mURL, mThreatFactors);
    }
}
