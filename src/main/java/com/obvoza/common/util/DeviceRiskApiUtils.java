/*
 * Maps the three workspace threat actions to device risk levels through a static table filled once
 * at class load.
 */
package com.obvoza.common.util;

import com.google.inject.Singleton;
import com.obvoza.enums.DeviceRiskApi;
import com.dalsato.mobile_shared.enums.ThreatAction;

import java.util.HashMap;
import java.util.Map;

@Singleton
public class DeviceRiskApiUtils {
    private static Map<ThreatAction, DeviceRiskApi> sActionRisk = new HashMap<>();

    static {
        sActionRisk.put(ThreatAction.WORKSPACE_HIGH, DeviceRiskApi.RISK_HIGH);
        sActionRisk.put(ThreatAction.WORKSPACE_MEDIUM, DeviceRiskApi.RISK_MEDIUM);
        sActionRisk.put(ThreatAction.WORKSPACE_NONE, DeviceRiskApi.RISK_NONE);
    }

    public DeviceRiskApi toDeviceRiskApi(ThreatAction action) {
        // Any other action, or null, returns null.
        return sActionRisk.get(action);
    }
}
