/*
 * Serializable pair of a cloud identifier and a bundle id, with value equality and hashing over
 * both fields.
 */
package com.dalsato.mobile_shared.model;

import java.io.Serializable;
import java.util.Objects;

public class AnonymousTokensDetails implements Serializable {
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
	
	
	
	/**
	 * Uses instanceof rather than a class check, so a subclass instance can equal a plain one.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(!(obj instanceof AnonymousTokensDetails))
			return false;
		
		AnonymousTokensDetails sms = (AnonymousTokensDetails)obj;
		// Either field may be null here and in hashCode, since the no-arg constructor leaves
		// them null.
		return Objects.equals(this.cloudIdentifier, sms.cloudIdentifier) && Objects.equals(this.bundleId, sms.bundleId);
		
	}
	
	/**
	 * Combines the two field hashes with multiplier 31, with null counting as 0; e.g. a null cloud
	 * id and bundleId "x" give 0*31+120 = 120.
	 */
	@Override
	public int hashCode(){
		return Objects.hashCode(this.cloudIdentifier) * 31 + Objects.hashCode(this.bundleId);
	}

	/**
	 * Wraps both values in quotes, so a null field prints as 'null'.
	 */
	@Override
	public String toString() {
		return "AnonymousTokensDetails{" +
				"cloudIdentifier='" + cloudIdentifier + '\'' +
				", bundleId='" + bundleId + '\'' +
				'}';
	}
}
