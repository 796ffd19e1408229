package com.dalsato.mobile_shared.model;

import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.enums.ThreatType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A threat raised by a device property (its key and the value that triggered it).
 */
public class PropertyInfo extends BasicThreatModel implements Serializable {

	private static final long serialVersionUID = -1072936118613526012L;

	private String key;
	private String value;
	private String title;

	public PropertyInfo() {
		setThreatType(ThreatType.PROPERTY);
	}

	public PropertyInfo(String threatId, List<ThreatAction> threatOn, List<ThreatAction> threatOff, long timestamp,
			String description, Map<String, Map<String, String>> actionsParameters) {
		super(threatId, ThreatType.PROPERTY, threatOn, threatOff, timestamp, description, actionsParameters);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "PropertyInfo{key='" + key + "', value='" + value + "', title='" + title + "', " + super.toString() + "}";
	}
}
