/*
 * Ranks risk levels by a numeric order running from 1 for HI to 5 for UN, and parses them from
 * exact constant names.
 */
package com.obvoza.policy.enums;

public enum RiskLevel {
    HI(1), MD(2), LW(3), NN(4), UN(5);

    private final int mOrder;

    RiskLevel(int order) {
        mOrder = order;
    }

    public int getOrder() {
        return mOrder;
    }

    public static RiskLevel fromName(String name) {
        for (RiskLevel riskLevel : RiskLevel.values()) {
            if (riskLevel.name().equals(name)) {
                return riskLevel;
            }
        }
        // An unmatched or null name throws here rather than falling back to a default.
        throw new IllegalArgumentException("Cannot create risk level enum from " + name + " value!");
    }

    @Override
    public String toString() {
        return this.name();
    }
}
