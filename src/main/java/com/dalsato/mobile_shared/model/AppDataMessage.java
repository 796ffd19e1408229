/*
 * Bundles an AppBasicInfo with a byte array payload. Both are held by reference, so later changes
 * to the passed array show through getData; unlike AppBasicInfo, this class is not Serializable.
 */
package com.dalsato.mobile_shared.model;

public class AppDataMessage {

	private AppBasicInfo appBasicInfo;
	private byte[] data;
	
	public AppDataMessage() {
		
	}
	
	public AppDataMessage(AppBasicInfo appBasicInfo, byte[] data) {
		super();
		this.appBasicInfo = appBasicInfo;
		this.data = data;
	}

	public AppBasicInfo getAppBasicInfo() {
		return appBasicInfo;
	}

	public void setAppBasicInfo(AppBasicInfo appBasicInfo) {
		this.appBasicInfo = appBasicInfo;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	
}
