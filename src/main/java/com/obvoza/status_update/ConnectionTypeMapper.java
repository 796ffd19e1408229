package com.obvoza.status_update;

import android.net.ConnectivityManager;

/**
 * Names a ConnectivityManager network type for the connectivity samples.
 */
public enum ConnectionTypeMapper {
	NONE(-1),
	MOBILE(ConnectivityManager.TYPE_MOBILE),
	WIFI(ConnectivityManager.TYPE_WIFI),
	WIMAX(ConnectivityManager.TYPE_WIMAX),
	BLUETOOTH(ConnectivityManager.TYPE_BLUETOOTH),
	ETHERNET(ConnectivityManager.TYPE_ETHERNET),
	VPN(ConnectivityManager.TYPE_VPN),
	OTHER(Integer.MIN_VALUE);

	private final int type;

	ConnectionTypeMapper(int type) {
		this.type = type;
	}

	public static String fromType(int type) {
		for (ConnectionTypeMapper mapper : values()) {
			if (mapper.type == type) {
				return mapper.name();
			}
		}
		return OTHER.name();
	}
}
