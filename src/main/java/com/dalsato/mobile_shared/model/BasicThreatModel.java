/*
 * Holds one client-side threat: its id and type, the actions to run when it is triggered
 * (threatOn) and when it is remediated (threatOff), parameters for each action, and status flags.
 * The full constructor replaces null lists and maps with empty ones, but the no-argument
 * constructor and setThreatOn, setThreatOff and setThreatFactors do not, so those fields can still
 * be null. getParams looks up parameters by the action's enum name. isApproved, shouldApprove and
 * shouldDisplay combine the active flag with membership in threatOn. equals and hashCode use only
 * active, threatId, threatOn, threatOff, timestamp and threatType.
 */
package com.dalsato.mobile_shared.model;

import com.google.gson.annotations.SerializedName;
import com.dalsato.mobile_shared.enums.ThreatAction;
import com.dalsato.mobile_shared.enums.ThreatType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a potential threat on the client side, with the actions for its triggering and for its remediation.
 */
public class BasicThreatModel implements Serializable{

	private static final long serialVersionUID = -8979875732079707074L;
	
	
	
	private String threatId; //id of the threat
	private ThreatType threatType; //type of the threat
	private List<ThreatAction> threatOn; //list of threat actions for when the threat is triggered
	private List<ThreatAction> threatOff; //list of threat actions for when the threat is remediated
	private long timestamp; //when the threat has been detected
	private String description; //description of the threat
	private boolean active = true;	//Indicate whether the threat is active
	private boolean removed = false;	//Indicate whether the threat has been removed
	private boolean detectedOnServer = false;	//Present whether the threat has been detected by the server
	private String riskLevel;	//Representing the risk level of the threat
	
	/**
	 * Set to an empty LinkedList by the full constructor when null is passed.
	 */
	private List<String> threatFactors;
	
	/**
	 * Gson reads and writes this field under the JSON key "params". getParams expects the outer
	 * keys to be ThreatAction names.
	 */
	@SerializedName("params")
	private Map<String,Map<String,String>> actionsParameters; //Configurable parameters for every action.
	
	
	public BasicThreatModel(String threatId, ThreatType threatType,
			List<ThreatAction> threatOn, List<ThreatAction> threatOff,
			long timestamp, String description,
			Map<String, Map<String, String>> actionsParameters) {
		// Passes null for threatFactors, so the full constructor gives an empty list.
		this(threatId,threatType,threatOn,threatOff,timestamp,description,actionsParameters,null);
	}
	
	public BasicThreatModel(String threatId, ThreatType threatType,
			List<ThreatAction> threatOn, List<ThreatAction> threatOff,
			long timestamp, String description,
			Map<String, Map<String, String>> actionsParameters, List<String> threatFactors) {
		this.threatId = threatId;
		this.threatType = threatType;
		// A non-null list is stored by reference, so later changes the caller makes to it show up
		// in this model.
		if(threatOn!=null){
			this.threatOn = threatOn;
		}
		else{
			this.threatOn = new LinkedList<ThreatAction>();
		}
		if(threatOff!=null){
			this.threatOff = threatOff;
		}
		else{
			this.threatOff = new LinkedList<ThreatAction>();
		}
		this.timestamp = timestamp;
		this.description = description;
		if(actionsParameters == null){
			this.actionsParameters = new HashMap<String,Map<String,String>>();
		}
		else{
			this.actionsParameters = actionsParameters;
		}
		if(threatFactors!=null){
			this.threatFactors = threatFactors;
		}else {
			this.threatFactors = new LinkedList<String>();
		}
	}
	
	/**
	 * Lists and the parameter map stay null here; only the field initializers apply, so active is
	 * true and removed is false.
	 */
	public BasicThreatModel(){
		
	}
	
	/**
	 * Returns a new empty map when there are no parameters or the action has no entry, and the
	 * stored inner map itself otherwise. For USER_APPROVE it looks up the key "USER_APPROVE". A
	 * null action throws NullPointerException.
	 */
	public Map<String,String> getParams(ThreatAction action){
		Map<String,String> result = new HashMap<String,String>();
		if(actionsParameters != null && actionsParameters.containsKey(action.name())){
			result = actionsParameters.get(action.name());
		}
		return result;
	}


	
	public void setActionsParameters(Map<String, Map<String, String>> actionsParameters) {
		// Applies the same null-to-empty rule as the constructor, which the other collection
		// setters do not do.
		if(actionsParameters == null){
			this.actionsParameters = new HashMap<String,Map<String,String>>();
		}
		else{
			this.actionsParameters = actionsParameters;
		}
	}

	public Map<String, Map<String, String>> getActionsParameters() {
		return actionsParameters;
	}

	public String getThreatId() {
		return threatId;
	}
	public void setThreatId(String threatId) {
		this.threatId = threatId;
	}
	public ThreatType getThreatType() {
		return threatType;
	}
	public void setThreatType(ThreatType threatType) {
		this.threatType = threatType;
	}
	public List<ThreatAction> getThreatOn() {
		return threatOn;
	}
	public void setThreatOn(List<ThreatAction> threatOn) {
		this.threatOn = threatOn;
	}
	public void setThreatOff(List<ThreatAction> threatOff) {
		this.threatOff = threatOff;
	}
	public List<ThreatAction> getThreatOff() {
		return threatOff;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public boolean isRemoved() {
		return removed;
	}
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isDetectedOnServer() {
		return detectedOnServer;
	}
	public void setDetectedOnServer(boolean detectedOnServer) {
		this.detectedOnServer = detectedOnServer;
	}
	
	public String getRiskLevel() {
		return riskLevel;
	}
	
	
	
	public void setRiskLevel(String riskLevel) {
		this.riskLevel = riskLevel;
	}

	/**
	 * @return if true then the threat is approved
	 */
	public boolean isApproved() {
		List<ThreatAction> threatOns = getThreatOn();
		// True only for an inactive threat whose threatOn contains USER_APPROVE. shouldApprove
		// requires an active threat instead, so when USER_APPROVE is present exactly one of the
		// two is true.
		return !isActive() && threatOns != null && threatOns.contains(ThreatAction.USER_APPROVE);
	}

	public boolean shouldApprove() {
		List<ThreatAction> threatOns = getThreatOn();
		return isActive() && threatOns != null && threatOns.contains(ThreatAction.USER_APPROVE);
	}

	public boolean shouldDisplay() {
		List<ThreatAction> threatOns = getThreatOn();
		// A missing threatOn list counts as not displayable rather than throwing.
		return isActive() && threatOns != null && threatOns.contains(ThreatAction.SHOW_MALWARE_ALERT);
	}
	
	public List<String> getThreatFactors() {
		return threatFactors;
	}

	public void setThreatFactors(List<String> threatFactors) {
		this.threatFactors = threatFactors;
	}

	/**
	 * Covers the same six fields as equals, so description, removed, riskLevel, detectedOnServer,
	 * threatFactors and actionsParameters affect neither method.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
	    int result = 1;
	    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
	    result = prime * result + (active ? 1231 : 1237);
	    result = prime * result + ((threatId == null) ? 0 : threatId.hashCode());
	    result = prime * result + ((threatOff == null) ? 0 : threatOff.hashCode());
	    result = prime * result + ((threatOn == null) ? 0 : threatOn.hashCode());
	    result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
	    result = prime * result + ((threatType == null) ? 0 : threatType.hashCode());
	    return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasicThreatModel other = (BasicThreatModel) obj;
		if (active != other.active)
			return false;
		if (threatId == null) {
			if (other.threatId != null)
				return false;
		} else if (!threatId.equals(other.threatId))
			return false;
		if (threatOff == null) {
			if (other.threatOff != null)
				return false;
		} else if (!threatOff.equals(other.threatOff))
			return false;
		if (threatOn == null) {
			if (other.threatOn != null)
				return false;
		} else if (!threatOn.equals(other.threatOn))
			return false;
		if (timestamp != other.timestamp)
			return false;
		// The type is compared by reference, not with equals.
		if (threatType != other.threatType)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// Includes every field, even those that equals ignores.
		StringBuilder builder = new StringBuilder();
		builder.append("BasicThreatModel{");
		builder.append("threatId='" + threatId + '\'');
		builder.append(", threatType=" + threatType);
		builder.append(", threatOn=" + threatOn);
		builder.append(", threatOff=" + threatOff);
		builder.append(", timestamp=" + timestamp);
		builder.append(", active=" + active);
		builder.append(", removed=" + removed);
		builder.append(", description='" + description + '\'');
		builder.append(", detectedOnServer=" + detectedOnServer);
		builder.append(", actionsParameters=" + actionsParameters);
		builder.append(", threatFactors=" + threatFactors);
		builder.append(", riskLevel=" + riskLevel);
		builder.append('}');
		
		String result = builder.toString();
		return result;
	}
}
