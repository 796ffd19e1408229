/*
 * Serializable description of an app by hash, name, package, version and certificate list.
 * Certificates can be given as one comma-separated text, which is split into the array; the text
 * is transient, so only the array survives serialization. Equality ignores hash and compares
 * certificates regardless of order.
 */
package com.dalsato.mobile_shared.model;

import java.io.Serializable;
import java.util.Arrays;

public class AppDetails implements Serializable{
	private static final long serialVersionUID = 5551344750413854785L;

	private String hash;
	private String name;
	private String packageName;
	private String version;
	/**
	 * Starts empty, so a no-arg instance has a zero-length rather than null certificate array.
	 */
	private String[] certificates = new String[0];
	
	/**
	 * Kept only in memory; after deserialization it reads null while certificates still holds the
	 * split values.
	 */
	private transient String certificatesText;
	
	public AppDetails() {
		
	}
	
	public AppDetails(String hash, String name, String packageName, String version, String certificatesText) {
		super();
		if(name == null){
			throw new NullPointerException("name");
		}
		
		if(version == null){
			throw new NullPointerException("version");
		}
		
		if(packageName == null){
			throw new NullPointerException("packageName");
		}

		this.hash = hash;
		this.name = name;
		this.packageName = packageName;
		this.version = version;
		this.certificatesText = certificatesText;
		
		// Null or empty text leaves the empty array; otherwise String.split drops trailing
		// empties, so "a,b," gives {"a","b"}, while "a,,b" keeps an empty middle entry.
		if(this.certificatesText != null && !this.certificatesText.isEmpty()){
			this.certificates = this.certificatesText.split(",");
		}
	}
	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getCertificatesText() {
		return certificatesText;
	}
	/**
	 * Re-splits on every call without the constructor's empty check, so "" here yields {""} rather
	 * than an empty array.
	 */
	public void setCertificatesText(String certificatesText) {
		this.certificatesText = certificatesText;
		this.certificates = this.certificatesText.split(",");
	}
	
	public String[] getCertificates() {
		return certificates;
	}
	/**
	 * Sets the array directly without touching certificatesText, so the two can then disagree.
	 */
	public void setCertificates(String[] certificates) {
		this.certificates = certificates;
	}
	
	/**
	 * Compares name, packageName, version and certificates but not hash, so apps that differ only
	 * in hash are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		
		if(obj == null)
			return false;
		
		if(getClass() != obj.getClass())
			return false;
		
		AppDetails other = (AppDetails)obj;
		if(name == null){
			if(other.name != null){
				return false;
			}				
		}
		else if(!name.equals(other.name))
			return false;
		
		if(packageName == null){
			if(other.packageName != null)
				return false;
		}
			
		else if(!packageName.equals(other.packageName))
			return false;
		
		if(version == null){
			if(other.version != null)
				return false;
		}
			
		else if(!version.equals(other.version))
			return false;
		
		if(certificates == null){
			if(other.certificates != null)
				return false;
		}
			
		else{
			if(certificates.length != other.certificates.length){
				return false;
			}
			
			// Compare certificates regardless of order
			String[] currCertificates = Arrays.copyOf(certificates, certificates.length);
			String[] otherCertificates = Arrays.copyOf(other.certificates, other.certificates.length);
			
			// Sorting copies leaves the stored arrays in their own order; {"b","a"} equals
			// {"a","b"}, but duplicates still count, so {"a","a"} differs from {"a","b"}.
			Arrays.sort(currCertificates);
			Arrays.sort(otherCertificates);
			
			if(!Arrays.equals(currCertificates, otherCertificates)){
				return false;
			}
		}							
		
		return true;
		
	}
	
	/**
	 * Hashes name, packageName and version only, a subset of what equals checks, so equal objects
	 * always share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "AppDetails{" +
				"hash='" + hash + '\'' +
				", name='" + name + '\'' +
				", packageName='" + packageName + '\'' +
				", version='" + version + '\'' +
				", certificatesText='" + certificatesText + '\'' +
				", certificates=" + Arrays.toString(certificates) +
				'}';
	}
}
