/*
 * Serializable connectivity-change sample made of an event type and a timestamp, which converts to
 * and from one line of comma-separated text. toString writes the type, a comma, the timestamp and
 * the system line separator. parse splits text on commas and builds the sample through the nested
 * builder.
 */
package com.dalsato.mobile_shared.model;

import java.io.Serializable;

public class ConnectivitySampleParser implements Serializable {
	
	private static final long serialVersionUID = 7335264107078285755L;

	private String mConnectivityChangeEventType;
	private long mTimestamp;
	
	
	public ConnectivitySampleParser(String connectivityChangeEventType, long timestamp){
		this.mConnectivityChangeEventType = connectivityChangeEventType;
		this.mTimestamp = timestamp;
	}
	
	public String getConnectivityChangeEventType() {
		return mConnectivityChangeEventType;
	}


	public void setConnectivityChangeEventType(String mConnectivityChangeEventType) {
		this.mConnectivityChangeEventType = mConnectivityChangeEventType;
	}


	public long getTimestamp() {
		return mTimestamp;
	}


	public void setTimestamp(long mTimestamp) {
		this.mTimestamp = mTimestamp;
	}






	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		// For example, type "up" and timestamp 1000 give "up,1000" followed by the platform line
		// separator.
		builder.append(mConnectivityChangeEventType).append(",").append(mTimestamp).append(System.getProperty("line.separator"));
		return builder.toString();
	}


	public static ConnectivitySampleParser parse(String connectivitySampleString){
		// Fewer than two fields gives null, and extra fields are ignored. toString output must
		// have its line separator removed first, because Long.parseLong rejects "1000\n". A type
		// that contains a comma is split apart, and null input throws NullPointerException.
		String[] splited = connectivitySampleString.split(",");
		ConnectivitySampleParser connectivitySampleParser = null;
		if(splited != null && splited.length >= 2){
			String connectivityChangeEventType = splited[0];
			long timestamp = Long.parseLong(splited[1]);
			connectivitySampleParser = new ConnectivitySampleBuilder().connectivityChangeEventType(connectivityChangeEventType).timestamp(timestamp).build();
		}
		
			return connectivitySampleParser;

	}
	
	/**
	 * Mutable builder; unset values stay null and 0, and each build call creates a new sample.
	 */
	public static class ConnectivitySampleBuilder{
		
		private String mConnectivityChangeEventType;
		private long mTimestamp;

		public ConnectivitySampleBuilder connectivityChangeEventType(String connectivityChangeEventType){
			this.mConnectivityChangeEventType = connectivityChangeEventType;
			return this;
		}

		public ConnectivitySampleBuilder timestamp(long timestamp){
			this.mTimestamp = timestamp;
			return this;
		}
		
		public ConnectivitySampleParser build(){
			return new ConnectivitySampleParser(mConnectivityChangeEventType, mTimestamp);
		}
	}
	
}
