package com.obvoza.enums;

/**
 * Each constant carries a two-letter code, returned by getApiValue.
 */
public enum DeviceRiskApi
{
	NOT_ACTIVE("NA"),
	RISK_NONE("NN"),
	RISK_MEDIUM("MD"),
	RISK_HIGH("HI");
	
	final String mApiValue;
	
	private DeviceRiskApi(String apiValue)
	{
		mApiValue = apiValue;
	}
	
	public String getApiValue()
	{
		return mApiValue;
	}
}
