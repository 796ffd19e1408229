/*
 * Serializable string-to-string configuration map whose typed getters parse the stored value on
 * each call. Missing keys are handled differently by each getter, as noted below.
 */
package com.dalsato.mobile_shared.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseDeviceConfiguration implements Serializable{

	private static final long serialVersionUID = -899725627201611442L;
	
	
	protected Map<String,String> configMap = new HashMap<String,String>();
	
	
	public void setValue(String key, String value){
		// Recreates the map if setConfigMap(null) cleared it; the getters do no such check and
		// throw NullPointerException on a null map.
		if(configMap == null){
			configMap = new HashMap<String,String>();
		}
		configMap.put(key, value);
	}
	
	
	public int getInt(String key){
		// A missing key passes null to parseInt, which throws NumberFormatException; getLong
		// behaves the same way.
		return Integer.parseInt(configMap.get(key));
	}
	
	public long getLong(String key){
		return Long.parseLong(configMap.get(key));
	}
	
	public boolean getBoolean(String key){
		String value = configMap.get(key);
		if (value == null){
			throw new IllegalStateException();
		}
		// parseBoolean gives true only for "true" in any letter case; every other value gives
		// false.
		return Boolean.parseBoolean(value);
	}
	
	public boolean getBoolean(String key, boolean defaultBoolean){
		try
		{
			// Any exception, such as the IllegalStateException for a missing key, is swallowed and
			// the given default is returned.
			defaultBoolean = getBoolean(key);
		}
		catch (Exception e)
		{
		}
		
		return defaultBoolean;
	}
	
	public String getStr(String key){
		return configMap.get(key);
	}
	
	public String getJsonStr(String key, String member){
		// Fails with ClassCastException when the value is not a JSON object, and with
		// NullPointerException when the member is absent.
		return ((JsonObject) new JsonParser().parse(configMap.get(key))).get(member).getAsString();
	}

	/**
	 * @return the configMap
	 */
	public Map<String, String> getConfigMap() {
		return configMap;
	}

	/**
	 * @param configMap the configMap to set
	 */
	public void setConfigMap(Map<String, String> configMap) {
		this.configMap = configMap;
	}
}
