/*
 * Declares a single no-argument refresh callback for implementing classes.
 */
package com.obvoza.components.callbacks;

public interface Refreshable {
    void refresh();
}
