/*
 * Notification model carrying one package name on top of BasicNotificationModel. equals and
 * hashCode look only at packageName and do not consult the superclass.
 */
package com.dalsato.mobile_shared.model;

import java.io.Serializable;

public class AppMetaDataUpdated extends BasicNotificationModel implements Serializable{
	private static final long serialVersionUID = -1073410209153023189L;
	
	private String packageName;
	
	public AppMetaDataUpdated() {
		
	}
	
	public AppMetaDataUpdated(String packageName) {
		super();
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return "MalwareRemoved [packageName=" + packageName + "]";
	}

	/**
	 * With a null packageName the hash is 31*1+0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((packageName == null) ? 0 : packageName.hashCode());
		return result;
	}

	/**
	 * The getClass comparison means a subclass never equals an AppMetaDataUpdated, even with the
	 * same package name.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		
		if(obj == null)
			return false;
	
		if(getClass() != obj.getClass())
			return false;
		
		AppMetaDataUpdated other = (AppMetaDataUpdated)obj;
		
		if(this.packageName == null){
			if(other.packageName != null)
				return false;
		}
		else if(!this.packageName.equals(other.packageName))
			return false;
		
		return true;
	}
	
	
	
	

	
}
