package com.dalsato.mobile_shared.model;

import java.io.Serializable;

public class AnonymousTokensDetails implements Serializable {
	/**
	 * Keep this value fixed; changing it stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 28674148863782058L;

	private String cloudIdentifier;
	private String bundleId;
	
	public AnonymousTokensDetails(){
		
	}
	
	public AnonymousTokensDetails(String cloudId, String bundleId){	
		this.cloudIdentifier = cloudId;
		this.bundleId = bundleId;
	}

	public String getCloudIdentifier() {
		return cloudIdentifier;
	}

	public void setCloudIdentifier(String cloudIdentifier) {
		this.cloudIdentifier = cloudIdentifier;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}
	
	
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		// instanceof, unlike a getClass check, lets a subclass instance compare equal.
		if(!(obj instanceof AnonymousTokensDetails))
			return false;
		
		AnonymousTokensDetails sms = (AnonymousTokensDetails)obj;
		// Both fields must be non-null here and in hashCode, yet the no-arg constructor leaves
		// them null.
		return this.cloudIdentifier.equals(sms.cloudIdentifier) && this.bundleId.equals(sms.bundleId);
		
	}
	
	@Override
	public int hashCode(){
		// With cloudIdentifier hash 2 and bundleId hash 5, the result is 2*31+5 = 67.
		return this.cloudIdentifier.hashCode() * 31 + this.bundleId.hashCode();
	}

	@Override
	public String toString() {
		return "AnonymousTokensDetails{" +
				"cloudIdentifier='" + cloudIdentifier + '\'' +
				", bundleId='" + bundleId + '\'' +
				'}';
	}
}
