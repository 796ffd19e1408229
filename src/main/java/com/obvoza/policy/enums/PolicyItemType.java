/*
 * Maps each policy item kind to the lowercase name used for it in JSON, and maps such names back
 * to constants.
 */
package com.obvoza.policy.enums;

public enum PolicyItemType {
    APPLICATION("application"), BINARY("binary"), NETWORK_CERTIFICATE("network_certificate"),
    PROFILE("profile"), UNKNOWN("unknown");

    public static PolicyItemType fromJsonName(String jsonName) {
        for (PolicyItemType type : PolicyItemType.values()) {
            // A null or unmatched name never matches here, so the loop ends and UNKNOWN is
            // returned instead of throwing.
            if (type.getJsonName().equals(jsonName)) {
                return type;
            }
        }

        return UNKNOWN;
    }

    final String mJsonName;

    PolicyItemType(String jsonName) {
        mJsonName = jsonName;
    }

    public String getJsonName() {
        return mJsonName;
    }

    /**
     * Gives the constant name, for example NETWORK_CERTIFICATE, rather than its JSON name
     * network_certificate.
     */
    @Override
    public String toString() {
        return this.name();
    }

}
