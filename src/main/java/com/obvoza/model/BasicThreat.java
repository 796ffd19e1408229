package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A threat kept in the "basic_threats" table, such as a whitelisted network certificate (whose
 * threatId is the sha256 of its public key). threatType is a ThreatType name, threatOn and
 * threatOff are ";"-separated ThreatAction names and actionsParameters is JSON; see
 * BasicThreatUtils for the conversions.
 */
@Table(name = BasicThreat.TABLE_NAME)
public class BasicThreat extends Model {

	public static final String TABLE_NAME = "basic_threats";

	public static final String COLUMN_THREAT_ID = "threat_id";
	public static final String COLUMN_THREAT_TYPE = "threat_type";
	public static final String COLUMN_THREAT_ON = "threat_on";
	public static final String COLUMN_THREAT_OFF = "threat_off";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	public static final String COLUMN_ACTIVE = "active";
	public static final String COLUMN_REMOVED = "removed";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_DETECTED_ON_SERVER = "detected_on_server";
	public static final String COLUMN_ACTIONS_PARAMETERS = "actions_parameters";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_DETECTED_BY_FAST_ANALYSIS = "detectedByFastAnalysis";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_TITLE = "title";

	@Column(name = COLUMN_THREAT_ID)
	public String threatId;

	@Column(name = COLUMN_THREAT_TYPE)
	public String threatType;

	@Column(name = COLUMN_THREAT_ON)
	public String threatOn;

	@Column(name = COLUMN_THREAT_OFF)
	public String threatOff;

	@Column(name = COLUMN_TIMESTAMP)
	public long timestamp;

	@Column(name = COLUMN_ACTIVE)
	public boolean active;

	@Column(name = COLUMN_REMOVED)
	public boolean removed;

	@Column(name = COLUMN_DESCRIPTION)
	public String description;

	@Column(name = COLUMN_DETECTED_ON_SERVER)
	public boolean detectedOnServer;

	@Column(name = COLUMN_ACTIONS_PARAMETERS)
	public String actionsParameters;

	@Column(name = COLUMN_PACKAGE_NAME)
	public String packageName;

	@Column(name = COLUMN_APP_NAME)
	public String appName;

	@Column(name = COLUMN_DETECTED_BY_FAST_ANALYSIS)
	public boolean detectedByFastAnalysis;

	@Column(name = COLUMN_KEY)
	public String key;

	@Column(name = COLUMN_VALUE)
	public String value;

	@Column(name = COLUMN_TITLE)
	public String title;

	/**
	 * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
	 */
	public BasicThreat() {
	}

	/**
	 * Copies the stored values of other into this row; the row's id stays.
	 */
	public void clone(BasicThreat other) {
		threatId = other.threatId;
		threatType = other.threatType;
		threatOn = other.threatOn;
		threatOff = other.threatOff;
		timestamp = other.timestamp;
		active = other.active;
		removed = other.removed;
		description = other.description;
		detectedOnServer = other.detectedOnServer;
		actionsParameters = other.actionsParameters;
		packageName = other.packageName;
		appName = other.appName;
		detectedByFastAnalysis = other.detectedByFastAnalysis;
		key = other.key;
		value = other.value;
		title = other.title;
	}

	@Override
	public String toString() {
		return String.format("BasicThreat [threatId: %s, threatType: %s, active: %s, removed: %s]", threatId, threatType,
				active, removed);
	}
}
