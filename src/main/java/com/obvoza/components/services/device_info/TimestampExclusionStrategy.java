/*
 * Gson exclusion rule that skips fields named "timestamp" in every class wherever it is
 * registered, and never excludes whole classes.
 */
package com.obvoza.components.services.device_info;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class TimestampExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // The match is exact and case-sensitive, so names like "Timestamp" or "timestampMs" are
        // kept.
        return "timestamp".equals(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
