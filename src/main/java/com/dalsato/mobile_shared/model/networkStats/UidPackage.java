package com.dalsato.mobile_shared.model.networkStats;

import java.io.Serializable;

/**
 * The package that runs under a uid.
 */
public class UidPackage implements Serializable {

	private static final long serialVersionUID = 3983573785036233155L;

	private int uid;
	private String packageName;

	public UidPackage() {

	}

	public UidPackage(int uid, String packageName) {
		this.uid = uid;
		this.packageName = packageName;
	}

	public int getUid() {
		return uid;
	}

	public String getPackageName() {
		return packageName;
	}
}
