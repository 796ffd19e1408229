/*
 * Another Gson TypeToken capturing List<DeviceEvent> against erasure; it stores the
 * NetworkCollectorService given at construction in a final field.
 */
package com.obvoza.components.services.device_info;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.model.networkStats.DeviceEvent;

import java.util.List;

class DeviceEventListTokenB extends TypeToken<List<DeviceEvent>> {
	final NetworkCollectorService service;

	DeviceEventListTokenB(NetworkCollectorService service) {
		this.service = service;
	}
}
