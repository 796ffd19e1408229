package com.obvoza.common.prefs;

/**
 * Thrown when preferences are used before their SharedPreferences were given.
 */
public class SharedPreferenceMgrNotInitializedException extends RuntimeException {

    public SharedPreferenceMgrNotInitializedException() {
        super("Shared preferences manager was not initialized");
    }
}
