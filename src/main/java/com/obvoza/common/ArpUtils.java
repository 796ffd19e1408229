package com.obvoza.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.dao.ArpRecordModelDao;
import com.obvoza.model.ArpRecordModel;
import com.dalsato.mobile_shared.model.ArpRecord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Converts between ArpRecord and its stored model, finds stored records by network, and reads the
 * kernel ARP table.
 */
@Singleton
public class ArpUtils {

    private ArpRecordModelDao arpRecordDao;

    @Inject
    public ArpUtils(ArpRecordModelDao arpRecordDao) {
        this.arpRecordDao = arpRecordDao;
    }

    public ArpRecordModel convertToModel(ArpRecord arpRecord) {
        ArpRecordModel retVal = new ArpRecordModel();
        retVal.ssid = arpRecord.getSsid();
        retVal.bssid = arpRecord.getBssid();
        retVal.gwIp = arpRecord.getGatewayIp();
        retVal.gwMac = arpRecord.getGatewayMac();
        retVal.lastUpdate = arpRecord.getLastUpdate();

        return retVal;
    }

    public ArpRecord convertToRecord(ArpRecordModel arpRecordModel) {
        ArpRecord retVal = new ArpRecord();
        retVal.setSsid(arpRecordModel.ssid);
        retVal.setBssid(arpRecordModel.bssid);
        retVal.setGatewayIp(arpRecordModel.gwIp);
        retVal.setGatewayMac(arpRecordModel.gwMac);
        retVal.setLastUpdate(arpRecordModel.lastUpdate);

        return retVal;
    }

    /**
     * Returns null when no stored record matches the ssid, bssid and gateway IP.
     */
    public ArpRecord findRecord(String ssid, String bssid, String gwIp) {
        ArpRecordModel found = arpRecordDao.findByNetwork(ssid, bssid, gwIp);
        if (found != null) {
            return convertToRecord(found);
        }

        return null;
    }

    public void insertRecord(ArpRecord arpRecord) {
        arpRecordDao.save(convertToModel(arpRecord));
    }

    public void updateRecord(ArpRecord arpRecord) {
        arpRecordDao.delete(convertToModel(arpRecord));
    }

    /**
     * Returns the MAC for sIp from /proc/net/arp. Returns null when no valid row matches or the
     * file cannot be read. If several rows match, the last one wins.
     */
    public String getMacForIp(String sIp) {
        String mac = null;
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            while ((line = br.readLine()) != null) {
                // Columns are separated by runs of spaces: IP comes first and the hardware address
                // fourth. The header row fails the MAC pattern below, so it is skipped.
                String[] splitted = line.split(" +");

                if ((splitted != null) && (splitted.length >= 4)) {
                    String ip = splitted[0];
                    String macAddress = splitted[3];

                    // Only values shaped like aa:bb:cc:dd:ee:ff (six colon-separated pairs) are
                    // accepted.
                    boolean isValid = macAddress.matches("..:..:..:..:..:..");
                    if (isValid) {
                        if (ip.equals(sIp)) {
                            mac = macAddress;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mac;
    }

    /**
     * Low byte first: 0x0100A8C0 becomes 192.168.0.1. Masking after each shift keeps negative ints
     * correct.
     */
    public String intToIpString(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Same low-byte-first order as intToIpString. Only the low 32 bits are used, since the loop
     * shifts three times and masks each byte.
     */
    public String longToIpString(long longIp) {
        StringBuilder ipAddress = new StringBuilder("");

        ipAddress.append(longIp & 0xff);
        for (int j = 0; j < 3; j++) {
            longIp = longIp >> 8;
            ipAddress.append(".").append(longIp & 0xff);
        }

        return ipAddress.toString();
    }
}
