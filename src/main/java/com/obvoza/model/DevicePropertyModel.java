package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The last reported value of one device property, keyed by the property's key, in the
 * "device_property" table. threatId is the sha256 of key and value.
 */
@Table(name = DevicePropertyModel.TABLE_NAME)
public class DevicePropertyModel extends Model {

	public static final String TABLE_NAME = "device_property";

	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_EXTRA = "extra";
	public static final String COLUMN_THREAT_ID = "threat_id";
	public static final String COLUMN_LAST_SIG_TIME = "last_sig_time";
	public static final String COLUMN_EVENT_TIMESTAMP = "event_timestamp";

	@Column(name = COLUMN_KEY)
	public String key;

	@Column(name = COLUMN_VALUE)
	public String value;

	@Column(name = COLUMN_EXTRA)
	public String extra;

	@Column(name = COLUMN_THREAT_ID)
	public String threatId;

	@Column(name = COLUMN_LAST_SIG_TIME)
	public long lastSigTime;

	@Column(name = COLUMN_EVENT_TIMESTAMP)
	public long eventTimestamp;

	/**
	 * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
	 */
	public DevicePropertyModel() {
	}

	public DevicePropertyModel(String key, String value, String extra, String threatId, long eventTimestamp) {
		this.key = key;
		this.value = value;
		this.extra = extra;
		this.threatId = threatId;
		this.eventTimestamp = eventTimestamp;
	}

	@Override
	public String toString() {
		return String.format("DevicePropertyModel [key: %s, value: %s, extra: %s, threatId: %s, eventTimestamp: %s]", key,
				value, extra, threatId, eventTimestamp);
	}
}
