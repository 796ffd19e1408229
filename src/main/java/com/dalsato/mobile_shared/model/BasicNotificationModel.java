/*
 * Base class for notification models holding the source server, the send time and the device hash.
 * AppUpload and ClientVersionInfo extend it and build their equals and hashCode on top of the ones
 * here, which compare all three fields.
 */
package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * Base fields shared by notification models: the source server, the send time and the device hash.
 */
public class BasicNotificationModel implements Serializable{

	private static final long serialVersionUID = 6096652097447074735L;
	
	private String sourceServer; 
	private long sendTime;
	private String deviceHash;
	
	public BasicNotificationModel() {
		
	}
	
	/**
	 * The AppUpload and ClientVersionInfo constructors implicitly call the no-argument
	 * constructor, so their base fields stay null or 0 until the setters are used.
	 */
	public BasicNotificationModel(String sourceServer, long sendTime, String deviceHash) {
		this.sourceServer = sourceServer;
		this.sendTime = sendTime;
		this.deviceHash = deviceHash;
	}

	
	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getDeviceHash() {
		return deviceHash;
	}

	public void setDeviceHash(String deviceHash) {
		this.deviceHash = deviceHash;
	}

	public String getSourceServer() {
		return sourceServer;
	}

	public void setSourceServer(String sourceServer) {
		this.sourceServer = sourceServer;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deviceHash == null) ? 0 : deviceHash.hashCode());
		// Folds the 64-bit send time into an int by XORing its high and low halves.
		result = prime * result + (int) (sendTime ^ (sendTime >>> 32));
		result = prime * result + ((sourceServer == null) ? 0 : sourceServer.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a base instance never equals a subclass instance, and
		// subclasses relying on super.equals inherit this check.
		if (getClass() != obj.getClass())
			return false;
		BasicNotificationModel other = (BasicNotificationModel) obj;
		if (deviceHash == null) {
			if (other.deviceHash != null)
				return false;
		} else if (!deviceHash.equals(other.deviceHash))
			return false;
		if (sendTime != other.sendTime)
			return false;
		if (sourceServer == null) {
			if (other.sourceServer != null)
				return false;
		} else if (!sourceServer.equals(other.sourceServer))
			return false;
		return true;
	}

}
