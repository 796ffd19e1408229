package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The gateway MAC last seen on one network (ssid, bssid and gateway IP), for the ARP poisoning
 * check.
 */
@Table(name = ArpRecordModel.TABLE_NAME)
public class ArpRecordModel extends Model {

    public static final String TABLE_NAME = "arp_records";

    public static final String COLUMN_SSID = "ssid";
    public static final String COLUMN_BSSID = "bssid";
    public static final String COLUMN_GW_IP = "gw_ip";
    public static final String COLUMN_GW_MAC = "gw_mac";
    public static final String COLUMN_LAST_UPDATE = "last_update";

    @Column(name = COLUMN_SSID)
    public String ssid;

    @Column(name = COLUMN_BSSID)
    public String bssid;

    @Column(name = COLUMN_GW_IP)
    public String gwIp;

    @Column(name = COLUMN_GW_MAC)
    public String gwMac;

    @Column(name = COLUMN_LAST_UPDATE)
    public long lastUpdate;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public ArpRecordModel() {
    }

    @Override
    public String toString() {
        return String.format("ArpRecordModel [ssid: %s, bssid: %s, gwIp: %s, gwMac: %s, lastUpdate: %s]", ssid, bssid,
                gwIp, gwMac, lastUpdate);
    }
}
