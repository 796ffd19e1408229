/*
 * Holds the threat factors known for one application: its id, package name, list of factor names,
 * two long values for last update and valid until, and a state string. It can be built by copying
 * the fields of an AppThreatFactorsModel. It converts to an AppThreatFactorsDetails that keeps
 * only the id and the factors joined into one string. equals and hashCode cover all six fields.
 */
package com.obvoza.model.policy;

import android.text.TextUtils;

import com.obvoza.model.AppThreatFactorsModel;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;

import java.util.List;

public class AppThreatFactors
{

    private String mAppId;
    private String mPackageName;
    private List<String> mThreatFactors;
    private long mLastUpdate;
    private long mValidUntil;
    private String mState;

    public AppThreatFactors()
    {
    }

    public AppThreatFactors(final String appId, final String packageName, final List<String> threatFactors, final long lastUpdate, final long validUntil, final String state)
    {
        this.mAppId = appId;
        this.mPackageName = packageName;
        this.mThreatFactors = threatFactors;
        this.mLastUpdate = lastUpdate;
        this.mValidUntil = validUntil;
        this.mState = state;
    }

    /**
     * Copies field by field, so the threatFactors list reference is shared with appInfo and not
     * duplicated.
     */
    public AppThreatFactors(final AppThreatFactorsModel appInfo)
    {
        this(appInfo.appId, appInfo.packageName, appInfo.threatFactors, appInfo.lastUpdate, appInfo.validUntil, appInfo.state);
    }

    public String getAppId()
    {
        return mAppId;
    }

    public void setAppId(final String appId)
    {
        this.mAppId = appId;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public void setPackageName(final String packageName)
    {
        this.mPackageName = packageName;
    }

    public List<String> getThreatFactors()
    {
        return mThreatFactors;
    }

    public void setThreatFactors(final List<String> threatFactors)
    {
        this.mThreatFactors = threatFactors;
    }

    public long getLastUpdate()
    {
        return mLastUpdate;
    }

    public void setLastUpdate(final long lastUpdate)
    {
        this.mLastUpdate = lastUpdate;
    }

    public long getValidUntil()
    {
        return mValidUntil;
    }

    public void setValidUntil(final long validUntil)
    {
        this.mValidUntil = validUntil;
    }

    /**
     * The state has no setter and is set only through the six-argument constructor.
     */
    public String getState()
    {
        return mState;
    }

    /**
     * Joins the factors with commas and no spaces, so ["a","b"] becomes "a,b" and an empty list
     * becomes an empty string; the package name, the two long values and the state are left out.
     */
    public AppThreatFactorsDetails toAppThreatFactorsDetails()
    {
        return new AppThreatFactorsDetails(mAppId, TextUtils.join(",", mThreatFactors));
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final AppThreatFactors that = (AppThreatFactors) o;

        // The two long fields are compared directly; each reference field treats two nulls as
        // equal.
        if (mLastUpdate != that.mLastUpdate) return false;
        if (mValidUntil != that.mValidUntil) return false;
        if (mAppId != null ? !mAppId.equals(that.mAppId) : that.mAppId != null) return false;
        if (mPackageName != null ? !mPackageName.equals(that.mPackageName) : that.mPackageName != null)
            return false;
        if (mThreatFactors != null ? !mThreatFactors.equals(that.mThreatFactors) : that.mThreatFactors != null)
            return false;
        return mState != null ? mState.equals(that.mState) : that.mState == null;
    }

    @Override
    public int hashCode()
    {
        int result = mAppId != null ? mAppId.hashCode() : 0;
        result = 31 * result + (mPackageName != null ? mPackageName.hashCode() : 0);
        result = 31 * result + (mThreatFactors != null ? mThreatFactors.hashCode() : 0);
        // Folds a long into an int by XORing its high 32 bits onto its low 32 bits; for 2^32 (high
        // half 1, low half 0) this gives 1.
        result = 31 * result + (int) (mLastUpdate ^ (mLastUpdate >>> 32));
        result = 31 * result + (int) (mValidUntil ^ (mValidUntil >>> 32));
        result = 31 * result + (mState != null ? mState.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "AppThreatFactors{" +
                "mAppId='" + mAppId + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mThreatFactors=" + mThreatFactors +
                ", mLastUpdate=" + mLastUpdate +
                ", mValidUntil=" + mValidUntil +
                ", mState='" + mState + '\'' +
                '}';
    }
}
