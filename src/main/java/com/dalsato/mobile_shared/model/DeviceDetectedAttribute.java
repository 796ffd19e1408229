package com.dalsato.mobile_shared.model;

import com.dalsato.mobile_shared.enums.ResourceChange;
import com.dalsato.mobile_shared.enums.SmsAttackType;

import java.io.Serializable;
import java.util.List;

/**
 * An attribute the device detected (for example a phishing SMS), with its state change and the
 * threat factors found for it.
 */
public class DeviceDetectedAttribute implements Serializable {

	private static final long serialVersionUID = 5493154939532830934L;

	private String attributeId;
	private String value;
	private SmsAttackType type;
	private ResourceChange state;
	private List<String> threatFactors;
	private long eventTimestamp;

	public DeviceDetectedAttribute() {

	}

	/**
	 * The event time is the moment of construction.
	 */
	public DeviceDetectedAttribute(String attributeId, String value, SmsAttackType type, ResourceChange state,
			List<String> threatFactors) {
		this.attributeId = attributeId;
		this.value = value;
		this.type = type;
		this.state = state;
		this.threatFactors = threatFactors;
		this.eventTimestamp = System.currentTimeMillis();
	}

	public String getAttributeId() {
		return attributeId;
	}

	public String getValue() {
		return value;
	}

	public SmsAttackType getType() {
		return type;
	}

	public ResourceChange getState() {
		return state;
	}

	public List<String> getThreatFactors() {
		return threatFactors;
	}

	public long getEventTimestamp() {
		return eventTimestamp;
	}

	@Override
	public String toString() {
		return "DeviceDetectedAttribute{attributeId='" + attributeId + "', value='" + value + "', type=" + type
				+ ", state=" + state + ", threatFactors=" + threatFactors + ", eventTimestamp=" + eventTimestamp + "}";
	}
}
