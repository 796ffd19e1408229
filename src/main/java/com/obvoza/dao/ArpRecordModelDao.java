package com.obvoza.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.ArpRecordModel;

@Singleton
public class ArpRecordModelDao {

	private static final String NETWORK_WHERE = ArpRecordModel.COLUMN_SSID + " IS ? AND " + ArpRecordModel.COLUMN_BSSID
			+ " IS ? AND " + ArpRecordModel.COLUMN_GW_IP + " IS ?";

	public synchronized ArpRecordModel findByNetwork(String ssid, String bssid, String gwIp) {
		return new Select().from(ArpRecordModel.class).where(NETWORK_WHERE, ssid, bssid, gwIp).executeSingle();
	}

	/**
	 * Stores the record as the one of its network (ssid, bssid and gateway IP), replacing the
	 * gateway MAC and update time of a record already stored for that network.
	 */
	public synchronized void save(ArpRecordModel record) {
		ArpRecordModel existing = findByNetwork(record.ssid, record.bssid, record.gwIp);
		if (existing == null) {
			record.save();
		} else {
			existing.gwMac = record.gwMac;
			existing.lastUpdate = record.lastUpdate;
			existing.save();
		}
	}

	/**
	 * Deletes the stored record of the record's network.
	 */
	public synchronized void delete(ArpRecordModel record) {
		new Delete().from(ArpRecordModel.class).where(NETWORK_WHERE, record.ssid, record.bssid, record.gwIp).execute();
	}
}
