/*
 * Extends AppBasicInfo with an onlyWifi flag and converts back to plain AppBasicInfo, one app or a
 * whole list. It also renders a debug string with a shortened manifest value, and a URL query
 * string of UTF-8 encoded fields. equals and hashCode extend the superclass versions to include
 * the flag.
 */
package com.obvoza.app_manager;

import com.obvoza.common.logging.LogServices;
import com.dalsato.mobile_shared.model.AppBasicInfo;
import com.dalsato.mobile_shared.model.CertDetails;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

public class OnlyWifiAppInfo extends AppBasicInfo {

	private static final long serialVersionUID = 7764736744718872310L;
	private boolean onlyWifi;

	public OnlyWifiAppInfo(String name, String version, String appID, String packageName, File apkLocation, String installer, boolean onlyWifi,
			long installTime, long size, List<CertDetails> fingerprints, int uid) 
	{
		// The 0L goes in the position that toAppBasicInfo fills from getLastSigTime, so new
		// instances start with that value at zero.
		super(name, version, appID, packageName, apkLocation, installer, installTime, size, fingerprints, 0L, uid);
		this.onlyWifi = onlyWifi;
	}

	public OnlyWifiAppInfo(String name, String version, String appID, String packageName, File apkLocation, String installer, boolean onlyWifi,
			long installTime, long size, List<CertDetails> fingerprints, int uid, String manifestMf) 
	{
		super(name, version, appID, packageName, apkLocation, installer, installTime, size, fingerprints, 0L, uid, manifestMf);
		this.onlyWifi = onlyWifi;
	}

	public AppBasicInfo toAppBasicInfo()
	{
		// Builds a new AppBasicInfo from the getters, leaving out onlyWifi. The string apk
		// location is wrapped again as a File.
		return new AppBasicInfo(getName(), getVersion(), getAppID(), getPackageName(), new File(getApkLocation()), getInstaller(), getInstallTime(), getSize(),
				getFingerprints(), getLastSigTime(), getUid(), getManifestMf());
	}
	
	public boolean isOnlyWifi() {
		return onlyWifi;
	}

	public void setOnlyWifi(boolean onlyWifi) {
		this.onlyWifi = onlyWifi;
	}

	@Override
	public String toString() {
		// The manifest value appears cut to 16 characters through shortManifestMf.
		return "AppBasicInfo [_onlyWifi = " + onlyWifi + ", name=" + getName()
				+ ", version=" + getVersion() + ", appID=" + getAppID() + ", packageName=" + getPackageName()
				+ ", apkLocation=" + getApkLocation() + ", installer=" + getInstaller()
				+ ", installTime=" + getInstallTime() + ", size=" + getSize() + ", lastSigTime="
				+ getLastSigTime() + ", fingerprints=" + getFingerprints() + ", uid=" + getUid() + 
				", manifestMf=" + shortManifestMf() +"]";
	}


	public String toQueryString()
	{
		// Only the flag, name, version, appID, package name, apk location and size are included.
		// The string fields are URL-encoded, while the flag and size are appended raw. For
		// example, a name "My App" becomes name=My+App.
		return "onlyWifi=" + onlyWifi + "&name=" + urlEncode(getName())
				+ "&version=" + urlEncode(getVersion()) + "&appID=" + urlEncode(getAppID()) + "&packageName=" + urlEncode(getPackageName()) 
				+ "&apkLocation=" + urlEncode(getApkLocation()) + "&size=" +  getSize();
	}

	/**
	 * URL-encodes a value as UTF-8; returns null if encoding fails.
	 */
	private String urlEncode(String value)
	{
		String urlEncoded = null;
		try 
		{
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run.
			urlEncoded = URLEncoder.encode(value, "utf-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			LogServices.error("Failed to encode value", e);
		}
		return urlEncoded;
	}
	
	private String shortManifestMf()
	{
		String manifestMF = getManifestMf();
		// A value longer than 16 characters is cut to its first 16.
		if ( manifestMF != null && manifestMF.length() > 16)
		{
			String newManifest = manifestMF.substring(0, 16);
			return newManifest;
		}
		
		// Null values and values of 16 characters or fewer pass through unchanged.
		return manifestMF;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, folded in with
		// the prime 31.
		result = prime * result + (onlyWifi ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Comparing getClass rather than using instanceof means an instance equals only an object
		// of exactly this class.
		if (getClass() != obj.getClass())
			return false;
		OnlyWifiAppInfo other = (OnlyWifiAppInfo) obj;
		if (onlyWifi != other.onlyWifi)
			return false;
		return true;
	}
	
	public static List<AppBasicInfo> toAppBasicInfoList(List<OnlyWifiAppInfo> internalList)
	{
		// Returns a new LinkedList in the input's order; an empty input gives an empty list.
		List<AppBasicInfo> list = new LinkedList<AppBasicInfo>();
		for ( OnlyWifiAppInfo app: internalList)
		{
			list.add(app.toAppBasicInfo());
		}
		return list;
	}
}
