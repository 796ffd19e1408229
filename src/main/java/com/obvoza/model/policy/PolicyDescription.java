/*
 * Carries a policy description made of a type string and three text fields for the black list,
 * white list and user-approval list, each with a getter and setter. As a DescriptionItem it always
 * reports TYPE_POLICY.
 */
package com.obvoza.model.policy;

public class PolicyDescription implements DescriptionItem
{

    private String mType;
    private String mBlackList;
    private String mWhiteList;
    private String mUserApproval;


    /**
     * Leaves all four fields null until the setters fill them.
     */
    public PolicyDescription()
    {
    }

    public PolicyDescription(final String type, final String blackList, final String whiteList, final String userApproval)
    {
        this.mType = type;
        this.mBlackList = blackList;
        this.mWhiteList = whiteList;
        this.mUserApproval = userApproval;
    }

    public String getType()
    {
        return mType;
    }


    public void setType(final String type)
    {
        this.mType = type;
    }


    public String getBlackList()
    {
        return mBlackList;
    }


    public void setBlackList(final String blackList)
    {
        this.mBlackList = blackList;
    }


    public String getWhiteList()
    {
        return mWhiteList;
    }


    public void setWhiteList(final String whiteList)
    {
        this.mWhiteList = whiteList;
    }

    public String getUserApproval()
    {
        return mUserApproval;
    }


    public void setUserApproval(final String userApproval)
    {
        this.mUserApproval = userApproval;
    }

    @Override
    public String toString()
    {
        return "PolicyDescription{" +
                "mType='" + mType + '\'' +
                ", mBlackList='" + mBlackList + '\'' +
                ", mWhiteList='" + mWhiteList + '\'' +
                ", mUserApproval='" + mUserApproval + '\'' +
                '}';
    }

    /**
     * Returns "policy" regardless of mType, so setType never changes what this method reports.
     */
    @Override
    public String getDescriptionType()
    {
        return TYPE_POLICY;
    }
}
