/*
 * A policy item of type NETWORK_CERTIFICATE that carries one certificate hash, kept in JSON under
 * "sha". getId and setId read and write that hash, and toString appends it after the parent's
 * text.
 */
package com.obvoza.model.policy;

import com.google.gson.annotations.SerializedName;
import com.obvoza.policy.enums.PolicyItemType;

public class PolicyNetworkCertificateItem extends PolicyItem {
    @SerializedName("sha")
    private String mSha;

    public PolicyNetworkCertificateItem() {
    }

    public PolicyNetworkCertificateItem(String name, String sha) {
        super(name);

        mSha = sha;
    }

    @Override
    public PolicyItemType getType() {
        return PolicyItemType.NETWORK_CERTIFICATE;
    }

    public String getId() {
        return mSha;
    }

    public void setId(String id) {
        mSha = id;
    }

    @Override
    public String toString() {
        return String.format(
                "\n%s\nsha: %s",
                super.toString(),
                mSha);
    }
}
