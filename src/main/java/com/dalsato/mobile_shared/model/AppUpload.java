/*
 * Extends the inherited notification fields with an application id that also takes part in equals
 * and hashCode.
 */
package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * Notification naming an application to upload to the server.
 */
public class AppUpload extends BasicNotificationModel implements Serializable {

	private static final long serialVersionUID = 6591611992899513494L;
	
	private String appId;	//the id of the application to upload
	
	public AppUpload() {
		
	}
	
	public AppUpload(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
	    // Starting from the base hash means deviceHash, sendTime and sourceServer count as well.
	    int result = super.hashCode();
	    result = prime * result + ((appId == null) ? 0 : appId.hashCode());
	    
	    return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals already returns false for null and for a different class, so obj is
		// non-null from here on.
		if(!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AppUpload other = (AppUpload) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		return "AppUpload [appId=" + appId + "]";
	}
	

}
