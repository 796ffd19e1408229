/*
 * Kinds of change to a resource: inserted, removed or updated.
 */
package com.dalsato.mobile_shared.enums;

public enum ResourceChange {
    INSERTED,
    REMOVED,
    UPDATED
}
