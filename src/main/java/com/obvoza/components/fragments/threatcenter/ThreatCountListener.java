package com.obvoza.components.fragments.threatcenter;

/**
 * Told how many rows a threat list tab shows each time the tab reloads.
 */
public interface ThreatCountListener {

    void onThreatCountChanged(int count);
}
