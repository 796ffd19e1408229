package com.google.android.gms.common;

import android.content.Context;

/**
 * Adapter for play-services-base's {@link GoogleApiAvailability} under the shortened name the
 * app's code uses.
 */
public final class a_2 {

	private static final a_2 INSTANCE = new a_2();

	private a_2() {
	}

	/** GoogleApiAvailability.getInstance() */
	public static a_2 a() {
		return INSTANCE;
	}

	/** isGooglePlayServicesAvailable(context): 0 when Google Play services can be used. */
	public int a(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
	}
}
