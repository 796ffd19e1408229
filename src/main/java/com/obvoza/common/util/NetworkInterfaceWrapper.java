/*
 * Holds one java.net.NetworkInterface and forwards display-name and address-list calls to it
 * unchanged.
 */
package com.obvoza.common.util;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.List;

/**
 * Wraps java.net.NetworkInterface.
 */
public class NetworkInterfaceWrapper {
    NetworkInterface _networkInterface;

    public NetworkInterfaceWrapper(NetworkInterface i) {
        this._networkInterface = i;
    }

    public String getDisplayName() {
        return _networkInterface.getDisplayName();
    }

    public List<InterfaceAddress> getInterfaceAddresses() {
        return _networkInterface.getInterfaceAddresses();
    }
}
