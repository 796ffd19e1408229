package com.obvoza.common;

import com.google.gson.reflect.TypeToken;
import com.obvoza.app_manager.OnlyWifiAppInfo;

import java.util.Collection;

/**
 * Gson type token for a collection of {@link OnlyWifiAppInfo}, needed because generic
 * type information is erased at runtime.
 */
class CollectionTypeToken extends TypeToken<Collection<OnlyWifiAppInfo>> { 

	final DeviceNetworkHelper checker;
	
	/**
	 * The subclass keeps the generic argument at runtime; the checker has no effect on the
	 * captured type.
	 */
	CollectionTypeToken(DeviceNetworkHelper checker) {
		this.checker = checker;
	}
	
	
}
