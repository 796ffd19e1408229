package com.dalsato.mobile_shared.model;

import java.io.Serializable;

/**
 * An AES key and IV, each as hex text.
 */
public class EncryptionData implements Serializable {

	private static final long serialVersionUID = 1330795442938442337L;

	private String key;
	private String iv;

	public EncryptionData() {

	}

	public String getKey() {
		return key;
	}

	public String getIv() {
		return iv;
	}
}
