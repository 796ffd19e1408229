/*
 * Declares checks over a list of device properties: two of them each return a pair of an attack
 * type and a string, and the third takes a property list and returns nothing.
 */
package com.obvoza.common.util;

import android.util.Pair;

import com.obvoza.enums.MitmAttackType;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.util.List;

public interface MitmUtils {
    Pair<MitmAttackType, String> isTeudaStubing(List<DeviceProperty> properties);

    Pair<MitmAttackType, String> isMatthewRosenfeld(List<DeviceProperty> properties);

    void updateToBeeShvat(List<DeviceProperty> mitmAttacks);
}
