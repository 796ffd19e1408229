/*
 * Plain, non-serializable holder for a network's SSID, BSSID, gateway IP, gateway MAC and a
 * last-update value. equals, hashCode and toString each cover all five fields, and every string
 * comparison treats two nulls as equal.
 */
package com.dalsato.mobile_shared.model;

public class ArpRecord{
	
	private String mSsid;
	private String mBssid;
	private String mGatewayIp;
	private String mGatewayMac;
	private long mLastUpdate;
	
	/**
	 * Leaves every string null and the last-update value at 0.
	 */
	public ArpRecord() {
		
	}
	
	public ArpRecord(String ssid, String bssid, String gatewayIp, String gatewayMac, long lastUpdate) {
		this.mSsid = ssid;
		this.mBssid = bssid;
		this.mGatewayIp = gatewayIp;
		this.mGatewayMac = gatewayMac;
		this.mLastUpdate = lastUpdate;
	}
	
	
	
	
	public String getSsid() {
		return mSsid;
	}




	public void setSsid(String mSsid) {
		this.mSsid = mSsid;
	}




	public String getBssid() {
		return mBssid;
	}




	public void setBssid(String mBssid) {
		this.mBssid = mBssid;
	}




	public String getGatewayIp() {
		return mGatewayIp;
	}




	public void setGatewayIp(String mGatewayIp) {
		this.mGatewayIp = mGatewayIp;
	}




	public String getGatewayMac() {
		return mGatewayMac;
	}




	public void setGatewayMac(String mGatewayMac) {
		this.mGatewayMac = mGatewayMac;
	}




	public long getLastUpdate() {
		return mLastUpdate;
	}




	public void setLastUpdate(long mLastUpdate) {
		this.mLastUpdate = mLastUpdate;
	}




	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		        return true;
		    if (obj == null || getClass() != obj.getClass())
		        return false;
		    ArpRecord other = (ArpRecord) obj;
		    // Each mismatch returns at once, so later fields are only compared when earlier ones
		    // match.
		    if (mLastUpdate != other.mLastUpdate)
		        return false;
		    if (mSsid == null ? other.mSsid != null : !mSsid.equals(other.mSsid))
		        return false;
		    if (mBssid == null ? other.mBssid != null : !mBssid.equals(other.mBssid))
		        return false;
		    if (mGatewayIp == null ? other.mGatewayIp != null : !mGatewayIp.equals(other.mGatewayIp))
		        return false;
		    if (mGatewayMac == null ? other.mGatewayMac != null : !mGatewayMac.equals(other.mGatewayMac))
		        return false;
		    return true;
	}
	

	@Override
	public int hashCode() {
		int prime = 31;
	    int result = 0;
	    result = prime * result + ((mSsid == null) ? 0 : mSsid.hashCode());
	    result = prime * result + ((mBssid == null) ? 0 : mBssid.hashCode());
	    result = prime * result + ((mGatewayIp == null) ? 0 : mGatewayIp.hashCode());
	    result = prime * result + ((mGatewayMac == null) ? 0 : mGatewayMac.hashCode());
	    // Folds the 64-bit value into an int by XORing its high and low halves. For 1L<<32 the
	    // shifted value is 1, the XOR is 4294967297, and the int cast keeps the low 32 bits,
	    // giving 1.
	    result = prime * result + (int) (mLastUpdate ^ (mLastUpdate >>> 32));
	    return result;
	}
	

	@Override
	public String toString() {
		// Labels use the m-prefixed field names rather than the getter names.
		return "ArpRecord{" +
		        "mSsid='" + mSsid + '\'' +
		        ", mBssid='" + mBssid + '\'' +
		        ", mGatewayIp='" + mGatewayIp + '\'' +
		        ", mGatewayMac='" + mGatewayMac + '\'' +
		        ", mLastUpdate=" + mLastUpdate +
		        '}';
	}
	
}
