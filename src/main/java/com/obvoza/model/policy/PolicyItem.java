/*
 * Base class for policy entries. It holds the policy string and leaves the entry type to
 * subclasses through getType, which toString prints as "type: X" on the line above " policy: Y".
 */
package com.obvoza.model.policy;

import com.obvoza.policy.enums.PolicyItemType;

public abstract class PolicyItem
{

    public String mPolicy;

    public PolicyItem()
    {
    }

    public PolicyItem(String policy)
    {
        this.mPolicy = policy;
    }


    public String getPolicy()
    {
        return mPolicy;
    }


    public void setPolicy(final String policy)
    {
        this.mPolicy = policy;
    }

    public abstract PolicyItemType getType();

    @Override
    public String toString()
    {
        // getType must not return null here, or toString throws NullPointerException.
        return String.format("type: %s\n policy: %s",
                getType().toString(), mPolicy == null ? "null" : mPolicy);
    }
}
