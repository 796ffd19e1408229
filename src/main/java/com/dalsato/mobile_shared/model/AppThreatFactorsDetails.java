/*
 * Serializable record that pairs a hash with a list of threat factors kept in two forms: a
 * comma-joined text and the array split from that text. The constructors and setThreatFactorsText
 * split the text into the array, while setThreatFactors replaces only the array. The text field is
 * transient, so after Java deserialization readObject rebuilds it by joining the restored array
 * with commas. equals, hashCode and toString all cover both forms, so two objects are equal only
 * when their text and their array both match.
 */
package com.dalsato.mobile_shared.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public class AppThreatFactorsDetails implements Serializable {
	
	private static final long serialVersionUID = 3642814073277112640L;

	private String hash;
	/**
	 * Transient, so Java serialization does not write it; readObject rebuilds it from the restored
	 * threatFactors. equals and hashCode still read it.
	 */
	private transient String threatFactorsText;
	/**
	 * Starts as an empty array, so the no-argument constructor and an empty text leave it
	 * non-null.
	 */
	private String[] threatFactors = new String[]{};
	private String category;
	private String state;
	
	
	public AppThreatFactorsDetails() {
	}
	
	public AppThreatFactorsDetails(String hash) {
		this(hash,"","","");
	}
	
	public AppThreatFactorsDetails(String hash, String threatFactorsText) {
		this(hash,threatFactorsText,"","");
	}
	
	public AppThreatFactorsDetails(String hash, String threatFactorsText, String category) {
		this(hash,threatFactorsText,category,"");
	}
	
	public AppThreatFactorsDetails(String hash, String threatFactorsText, String category, String state) {
		this.hash = hash;
		this.threatFactorsText = threatFactorsText;
		this.category = category;
		// "".split(",") returns a one-element array holding an empty string, so without this guard
		// an empty text would give [""] instead of the empty default. A null text throws
		// NullPointerException here.
		if( !this.threatFactorsText.isEmpty() ) {
			// For example "a,b" becomes ["a","b"]; String.split drops trailing empty strings, so
			// "a,b," also becomes ["a","b"].
			this.threatFactors = this.threatFactorsText.split(",");
		}
		this.state = state;
	}
	
	/**
	 * defaultReadObject restores the non-transient fields first, so the array is available to
	 * join. ["a","b"] gives "a,b" and an empty array gives ""; a null array leaves the text null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (threatFactors != null) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < threatFactors.length; i++) {
				if (i > 0) {
					text.append(',');
				}
				text.append(threatFactors[i]);
			}
			threatFactorsText = text.toString();
		}
	}
	
	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public String getThreatFactorsText() {
		return threatFactorsText;
	}

	public void setThreatFactorsText(String threatFactorsText) {
		this.threatFactorsText = threatFactorsText;
		// Unlike the constructor there is no empty check, so "" yields [""] here, and null throws
		// NullPointerException.
		this.threatFactors = this.threatFactorsText.split(",");
	}

	public String[] getThreatFactors() {
		return threatFactors;
	}

	public void setThreatFactors(String[] threatFactors) {
		// The text is not updated here, so getThreatFactorsText keeps returning the previous text.
		this.threatFactors = threatFactors;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		        return true;
		    if (obj == null || getClass() != obj.getClass())
		        return false;
		    AppThreatFactorsDetails other = (AppThreatFactorsDetails) obj;
		    if (hash == null ? other.hash != null : !hash.equals(other.hash))
		        return false;
		    if (threatFactorsText == null ? other.threatFactorsText != null : !threatFactorsText.equals(other.threatFactorsText))
		        return false;
		    if (category == null ? other.category != null : !category.equals(other.category))
		        return false;
		    if (state == null ? other.state != null : !state.equals(other.state))
		        return false;
		    // Arrays.equals compares element by element, not by array reference.
		    if (!Arrays.equals(threatFactors, other.threatFactors))
		        return false;
		    return true;
	}
	

	@Override
	public int hashCode() {
		// Seed 0 and multiplier 31 over the same five fields that equals compares, so equal
		// objects get equal hashes.
		int prime = 31;
	    int result = 0;
	    result = prime * result + ((hash == null) ? 0 : hash.hashCode());
	    result = prime * result + ((threatFactorsText == null) ? 0 : threatFactorsText.hashCode());
	    result = prime * result + ((category == null) ? 0 : category.hashCode());
	    result = prime * result + ((state == null) ? 0 : state.hashCode());
	    result = prime * result + Arrays.hashCode(threatFactors);
	    return result;
	    
	}
	

	@Override
	public String toString() {
		return "AppThreatFactorsDetails{" +
		        "hash='" + hash + '\'' +
		        ", threatFactorsText='" + threatFactorsText + '\'' +
		        ", category='" + category + '\'' +
		        ", state='" + state + '\'' +
		        ", threatFactors=" + Arrays.toString(threatFactors) +
		        '}';
	}
	
	

}
