/*
 * Gson TypeToken capturing List<ProcessData> so the element type is known at runtime; it stores
 * the given DeviceInfoService.
 */
package com.obvoza.components.services.device_info;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.model.networkStats.ProcessData;

import java.util.List;

class ProcessDataListToken  extends TypeToken<List<ProcessData>> {
	final DeviceInfoService service;

	ProcessDataListToken(DeviceInfoService service) {
		this.service = service;
	}
}
