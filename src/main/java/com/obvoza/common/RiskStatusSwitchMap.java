/*
 * Maps each RiskResult constant to a case number from 1 to 5 by its ordinal when the class loads,
 * in the order HIGH_RISK, BLOCKED, LOW_RISK, FAILURE_SECURE, SAFE.
 */
package com.obvoza.common;

import com.obvoza.components.fragments.RiskResult;

/**
 * Ordinal lookup table used by switches over {@link RiskResult}.
 */
class RiskStatusSwitchMap {
    static final int[] $SwitchMap$com$obvoza$components$fragments$RiskStatus = new int[RiskResult.values().length];

    static {
        // Each store sits in its own try, so a constant missing at runtime raises NoSuchFieldError
        // and is skipped. Its slot stays 0, and the rest of the table still fills.
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskResult.HIGH_RISK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskResult.BLOCKED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskResult.LOW_RISK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskResult.FAILURE_SECURE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$components$fragments$RiskStatus[RiskResult.SAFE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
