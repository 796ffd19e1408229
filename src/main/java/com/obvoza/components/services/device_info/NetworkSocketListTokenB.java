/*
 * Second Gson TypeToken for List<NetworkSocket>, capturing the generic type at runtime and holding
 * the NetworkCollectorService passed in.
 */
package com.obvoza.components.services.device_info;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.model.networkStats.NetworkSocket;

import java.util.List;

class NetworkSocketListTokenB extends TypeToken<List<NetworkSocket>> {
	final NetworkCollectorService service;

	NetworkSocketListTokenB(NetworkCollectorService service) {
		this.service = service;
	}
}
