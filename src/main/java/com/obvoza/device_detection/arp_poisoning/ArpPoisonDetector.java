package com.obvoza.device_detection.arp_poisoning;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.obvoza.common.ArpUtils;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.NetworkUtils;
import com.obvoza.gson.GsonUtils;
import com.dalsato.mobile_shared.model.ArpRecord;

import org.apache.commons.lang.StringUtils;

/**
 * Compares the gateway MAC with a stored record for the same SSID, BSSID and gateway IP. A changed
 * MAC on a fresh record is reported as ARP poisoning.
 */
public class ArpPoisonDetector {

    private DeviceNetworkHelper deviceNetworkHelper;
    private WifiManager wifiManager;
    private ArpUtils arpUtils;
    private AppPrefs prefs;
    private NetworkUtils networkUtils;
    private GsonUtils gsonUtils;

    @Inject
    public ArpPoisonDetector(WifiManager wifiManager,
                             DeviceNetworkHelper deviceNetworkHelper,
                             ArpUtils arpUtils,
                             AppPrefs prefs,
                             NetworkUtils networkUtils,
                             GsonUtils gsonUtils) {
        this.wifiManager = wifiManager;
        this.deviceNetworkHelper = deviceNetworkHelper;
        this.arpUtils = arpUtils;
        this.prefs = prefs;
        this.networkUtils = networkUtils;
        this.gsonUtils = gsonUtils;
    }

    /**
     * Returns (detected, detail). Detail is JSON on detection, a short error message when an
     * exception is caught, and null otherwise. An error always yields false.
     */
    public Pair<Boolean, String> detectArpPoison() {
        try {
            if (!deviceNetworkHelper.isConnectedToWifi()) {
                LogServices.info("wifi not connected, no arp poison");
                return Pair.create(false, null);
            }

            ArpRecord currentRecord = readCurrentArpRecord();
            if (null == currentRecord) {
                LogServices.info("No connection info, no arp poison");
                return Pair.create(false, null);
            }

            ArpRecord existingRecord = arpUtils.findRecord(currentRecord.getSsid(), currentRecord.getBssid(), currentRecord.getGatewayIp());
            if (null == existingRecord) {
                arpUtils.insertRecord(currentRecord);
                LogServices.info("new network, no arp poison");
                return Pair.create(false, null);
            }

            // Only records younger than the lifetime are compared. For example, with a 60000 ms
            // lifetime and a record last updated 90000 ms ago, the record is updated and nothing
            // is reported.
            if (!isRecordFresh(existingRecord.getLastUpdate())) {
                arpUtils.updateRecord(existingRecord);
                LogServices.info("same newtwork, no arp poison");
                return Pair.create(false, null);
            }

            String existingGatewayMac = existingRecord.getGatewayMac();
            String currentGatewayMac = currentRecord.getGatewayMac();
            // An empty stored MAC cannot be compared. If the current MAC is also empty, the old
            // record is updated. Otherwise the current record is inserted.
            if (StringUtils.isEmpty(existingGatewayMac)) {
                if (StringUtils.isEmpty(currentGatewayMac)) {
                    arpUtils.updateRecord(existingRecord);
                } else {
                    arpUtils.insertRecord(currentRecord);
                }
                LogServices.info(String.format("Bad mac old: %s new: %s , no arp poison", existingGatewayMac, currentGatewayMac));
                return Pair.create(false, null);
            }

            // Same mac as before
            if (existingGatewayMac.equals(currentGatewayMac)) {
                arpUtils.insertRecord(currentRecord);
                LogServices.info("same mac, no arp poison");
                return Pair.create(false, null);
            }

            // Access point is the gateway
            if (existingRecord.getBssid().equals(currentGatewayMac)) {
                arpUtils.insertRecord(currentRecord);
                LogServices.info("ap is gw, no arp poison");
                return Pair.create(false, null);
            }

            // New mac
            JsonObject jsonObj = new JsonObject();
            jsonObj.add("WifiDetails", networkUtils.getWifiDetails());
            jsonObj.addProperty("newArpData", gsonUtils.toJson(currentRecord));
            jsonObj.addProperty("oldArpData", gsonUtils.toJson(existingRecord));
            LogServices.warning("ARP attack is detected");
            return Pair.create(true, jsonObj.toString());
        } catch (Exception e) {
            LogServices.error("Error while checking arp poison", e);
            return Pair.create(false, deviceNetworkHelper.getShortErrorMessage(e));
        }
    }

    private boolean isRecordFresh(long lastUpdate) {
        long now = System.currentTimeMillis();
        long timeSinceLastUpdate = now - lastUpdate;
        // The comparison is strict, so a record whose age exactly equals the lifetime counts as
        // stale.
        return prefs.getArpRecordLifetimeMillis() > timeSinceLastUpdate;
    }

    private ArpRecord readCurrentArpRecord() {
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ArpRecord record = new ArpRecord();
                record.setLastUpdate(System.currentTimeMillis());
                record.setBssid(wifiInfo.getBSSID());
                record.setSsid(wifiInfo.getSSID());
                DhcpInfo dhcp = wifiManager.getDhcpInfo();
                String gatewayIp = arpUtils.intToIpString(dhcp.gateway);
                record.setGatewayIp(gatewayIp);
                String gatewayMac = arpUtils.getMacForIp(gatewayIp);
                // A missing MAC is stored as "", so the isEmpty checks in detectArpPoison treat it
                // as unknown.
                record.setGatewayMac(gatewayMac != null ? gatewayMac : "");
                LogServices.verbose(String.format("arp record: %s", record.toString()));
                return record;
            } else {
                LogServices.warning("connection info is null");
            }
        } catch (Exception e) {
            LogServices.error("Error collecting arp data", e);
        }
        return null;
    }
}
