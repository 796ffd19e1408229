/*
 * Third Gson TypeToken for List<UidStats>, capturing the generic type at runtime and holding the
 * NetworkCollectorService given to it.
 */
package com.obvoza.components.services.device_info;

import com.google.gson.reflect.TypeToken;
import com.dalsato.mobile_shared.model.networkStats.UidStats;

import java.util.List;

class UidStatsListTokenC extends TypeToken<List<UidStats>> {
	final NetworkCollectorService service;

	UidStatsListTokenC(NetworkCollectorService service) {
		this.service = service;
	}
}
