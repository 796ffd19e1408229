/*
 * Default hooks: changing the password does nothing, and the threat dialog is always allowed.
 */
package com.obvoza.common.util;

import com.google.inject.Singleton;

@Singleton
public class FlavourUtils {
    public void changePassword() {
    }

    public boolean canDisplayThreatDialog() {
        return true;
    }
}
