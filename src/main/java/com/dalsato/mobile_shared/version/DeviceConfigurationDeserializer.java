package com.dalsato.mobile_shared.version;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dalsato.mobile_shared.model.AndroidDeviceConfiguration;
import com.dalsato.mobile_shared.model.BaseDeviceConfiguration;

import java.lang.reflect.Type;

/**
 * Reads a device configuration declared as BaseDeviceConfiguration into the concrete
 * AndroidDeviceConfiguration, whose fields and configMap the JSON fills.
 */
public class DeviceConfigurationDeserializer implements JsonDeserializer<BaseDeviceConfiguration> {

	@Override
	public BaseDeviceConfiguration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		return context.deserialize(json, AndroidDeviceConfiguration.class);
	}
}
