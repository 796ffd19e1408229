/*
 * Policy entry for one application, matched by package name and a list of certificate strings that
 * Gson fills from the keys "package_name" and "certificates". It reports
 * PolicyItemType.APPLICATION, which is the key PolicyData reads from its black list before it
 * casts the entries to this class.
 */
package com.obvoza.model.policy;

import com.google.gson.annotations.SerializedName;
import com.obvoza.policy.enums.PolicyItemType;

import java.util.List;

public class PolicyApplicationItem extends PolicyItem
{

    @SerializedName("package_name")
    public String packageName;
    @SerializedName("certificates")
    public List<String> certificates;

    public PolicyApplicationItem()
    {
    }

    /**
     * The policy string goes to PolicyItem; the certificate list is stored as given, not copied.
     */
    public PolicyApplicationItem(String policy, String packageName, List<String> certificates)
    {
        super(policy);
        this.packageName = packageName;
        this.certificates = certificates;
    }


    @Override
    public PolicyItemType getType()
    {
        return PolicyItemType.APPLICATION;
    }


    public String getPackageName()
    {
        return packageName;
    }


    public void setPackageName(final String packageName)
    {
        this.packageName = packageName;
    }


    public List<String> getCertificates()
    {
        return certificates;
    }


    public void setCertificates(final List<String> certificates)
    {
        this.certificates = certificates;
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();

        result.append("PolicyApplicationItem:\n")
                .append(super.toString()).append("\n")
                .append("package_name: ").append(packageName == null ? "null" : packageName).append("\n")
                .append("certificates: ");

        if (certificates == null)
        {
            result.append("null");
        }
        else
        {
            // Every certificate, the last one included, is followed by ", ", so ["a","b"] prints
            // "a, b, " and an empty list prints nothing after the label.
            for (final String cert : certificates)
            {
                result.append(cert).append(", ");
            }
        }
        return result.toString();
    }
}
