/*
 * A WifiEntry whose equality and hash use only the SSID. Entries from different access points or
 * times on one network therefore count as the same and collapse to one element in a HashSet.
 */
package com.obvoza.common.model;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SsidWifiEntry extends WifiEntry {

    public SsidWifiEntry(long timestamp, String bssid, String ssid) {
        super(timestamp, bssid, ssid);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31). // two prime numbers
                        append(getSsid()).
                        toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and returns false.
        if (!(obj instanceof SsidWifiEntry))
            return false;
        if (obj == this)
            return true;

        SsidWifiEntry rhs = (SsidWifiEntry) obj;
        return new EqualsBuilder().
                append(getSsid(), rhs.getSsid()).
                isEquals();
    }
}
