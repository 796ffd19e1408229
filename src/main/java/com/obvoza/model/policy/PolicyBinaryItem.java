/*
 * Policy entry for a binary identified by one sha string, which Gson fills from the "sha" key; the
 * entry reports PolicyItemType.BINARY. Its toString adds the sha after the base class's type and
 * policy lines.
 */
package com.obvoza.model.policy;

import com.google.gson.annotations.SerializedName;
import com.obvoza.policy.enums.PolicyItemType;

public class PolicyBinaryItem extends PolicyItem
{

    @SerializedName("sha")
    public String sha;

    public PolicyBinaryItem()
    {
    }

    public PolicyBinaryItem(String policy, String sha)
    {
        super(policy);
        this.sha = sha;
    }

    public String getSha()
    {
        return sha;
    }


    public void setSha(final String sha)
    {
        this.sha = sha;
    }

    @Override
    public PolicyItemType getType()
    {
        return PolicyItemType.BINARY;
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();

        // A null sha still prints as "null", since StringBuilder appends a null that way.
        result.append("PolicyBinaryItem:\n")
                .append(super.toString()).append("\n")
                .append("sha: ").append(sha);
        return result.toString();
    }
}
