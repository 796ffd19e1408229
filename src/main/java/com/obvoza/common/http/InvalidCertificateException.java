/*
 * A CertificatePinningException subclass, so it inherits the chain and public-key fields and
 * setters; its constructors only forward their arguments.
 */
package com.obvoza.common.http;

/**
 * InvalidCertificateException is thrown if main certificate is invalid.
 */
public class InvalidCertificateException extends CertificatePinningException {
	public InvalidCertificateException() {}
	public InvalidCertificateException(String message) {super(message);}
	public InvalidCertificateException(String message, Throwable cause) {super(message, cause);}
	public InvalidCertificateException(Throwable cause) {super(cause);}
}
