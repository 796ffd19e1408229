/*
 * Serializable holder for a certificate's SHA-1 thumbprint, issure, subject, validity dates,
 * serial number and version. The constructor and the date setters store copies of the given dates,
 * but the getters return the stored instances. Without an equals override, instances compare by
 * identity.
 */
package com.dalsato.mobile_shared.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Contain details about a certificate
 */
public class CertDetails implements Serializable{

	private static final long serialVersionUID = 1736849865295784884L;
	private String sha1Thumbprint;
	private String issure;
	private String subject;
	private Date notBefore;
	private Date notAfter;
	private String serialNumber;
	private int version;
	
	/**
	 * Leaves the dates and strings null and the version at 0.
	 */
	public CertDetails(){
		
	}
	
	public CertDetails(String sha1Thumbprint, String issure, String subject, Date notBefore, Date notAfter, String serialNumber, int version){
		this.sha1Thumbprint = sha1Thumbprint;
		this.issure = issure;
		this.subject = subject;
		// Cloning a null date throws NullPointerException, so both dates are required here.
		this.notBefore = (Date) notBefore.clone();
		this.notAfter = (Date) notAfter.clone();
		this.serialNumber = serialNumber;
		this.version = version;
	}

	public String getSha1Thumbprint() {
		return sha1Thumbprint;
	}

	public void setSha1Thumbprint(String sha1Thumbprint) {
		this.sha1Thumbprint = sha1Thumbprint;
	}

	public String getIssure() {
		return issure;
	}

	public void setIssure(String issure) {
		this.issure = issure;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getNotBefore() {
		// Returns the stored instance, so changing it from outside changes this object's date.
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		// A null argument throws NullPointerException, just as in the constructor.
		this.notBefore = (Date) notBefore.clone();
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = (Date) notAfter.clone();
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * The int field is widened to long on return.
	 */
	public long getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "CertDetails [sha1Thumbprint=" + sha1Thumbprint + ", issure=" + issure + ", subject=" + subject + ", notBefore=" + notBefore + ", notAfter=" + notAfter + ", serialNumber=" + serialNumber + ", version=" + version + "]";
	}
}
