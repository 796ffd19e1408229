package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.obvoza.model.policy.PolicyApplicationItem;
import com.obvoza.model.policy.PolicyBinaryItem;
import com.obvoza.model.policy.PolicyItem;

import java.util.List;

/**
 * One application entry of a policy list (black_list, white_list, ...): either a package name
 * with the SHA-1 thumbprints of its signing certificates, or an app's sha.
 */
@Table(name = PolicyApplicationModel.TABLE_NAME)
public class PolicyApplicationModel extends Model {

    public static final String TABLE_NAME = "policy_applications";

    public static final String COLUMN_POLICY = "policy";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_CERTIFICATES = "certificates";
    public static final String COLUMN_SHA = "sha";

    @Column(name = COLUMN_POLICY)
    public String policy;

    @Column(name = COLUMN_PACKAGE_NAME)
    public String packageName;

    @Column(name = COLUMN_CERTIFICATES)
    public List<String> certificates;

    @Column(name = COLUMN_SHA)
    public String sha;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public PolicyApplicationModel() {
    }

    /**
     * Takes the package and certificates of a PolicyApplicationItem, or the sha of a
     * PolicyBinaryItem.
     */
    public PolicyApplicationModel(PolicyItem item) {
        policy = item.getPolicy();
        if (item instanceof PolicyApplicationItem) {
            packageName = ((PolicyApplicationItem) item).getPackageName();
            certificates = ((PolicyApplicationItem) item).getCertificates();
        } else if (item instanceof PolicyBinaryItem) {
            sha = ((PolicyBinaryItem) item).getSha();
        }
    }

    @Override
    public String toString() {
        return String.format("PolicyApplicationModel [policy: %s, packageName: %s, certificates: %s, sha: %s]", policy,
                packageName, certificates, sha);
    }
}
