/*
 * A CertificateException that can also carry a certificate chain and a public-key string. The
 * thrower sets both through the setters after construction, and they stay null otherwise. The four
 * constructors only forward their arguments to CertificateException.
 */
package com.obvoza.common.http;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificatePinningException extends CertificateException {
	private X509Certificate[] chain;
	private String publicKey;
	
	public CertificatePinningException() {}
	public CertificatePinningException(String message) {super(message);}
	public CertificatePinningException(String message, Throwable cause) {super(message, cause);}
	public CertificatePinningException(Throwable cause) {super(cause);}
	
	public X509Certificate[] getChain() {
		return chain;
	}
	public void setChain(X509Certificate[] chain) {
		this.chain = chain;
	}
	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
