/*
 * Gson TypeToken capturing Map<String, ProcessData>, keeping both key and value types at runtime,
 * and holding the DeviceInfoService passed in.
 */
package com.obvoza.components.services.device_info;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.model.networkStats.ProcessData;

import java.util.Map;

class ProcessDataMapToken extends TypeToken<Map<String,ProcessData>> {
	final DeviceInfoService service;

	ProcessDataMapToken(DeviceInfoService service) {
		this.service = service;
	}
}
