/*
 * Adds a client version string to the inherited notification fields and includes it in equals and
 * hashCode. The only constructor takes the version, so base fields start null or 0.
 */
package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * Represent the version of the client application
 */
public class ClientVersionInfo extends BasicNotificationModel implements Serializable{

	private static final long serialVersionUID = 7659523413697705924L;
	
	private String version;	
	
	public ClientVersionInfo(String version){
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals already rejects null and other classes.
		if(!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ClientVersionInfo other = (ClientVersionInfo) obj;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}
	
}
