package com.obvoza.common;

import com.obvoza.components.fragments.RiskStatus;

/**
 * Ordinal lookup table used by switches over {@link RiskStatus}.
 */
class RiskStatusSwitchMap {
    /**
     * Case numbers run from HIGH_RISK as 1 to SAFE as 5; other statuses stay 0 and match no case.
     */
    static final int[] $SwitchMap$com$obvoza$components$fragments$RiskStatus = new int[RiskStatus.values().length];

    static {
        // NoSuchFieldError guards let the table load even if a listed status is removed.
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskStatus.HIGH_RISK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskStatus.BLOCKED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskStatus.LOW_RISK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskStatus.FAILURE_SECURE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskStatus.SAFE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
