package com.obvoza.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;

import java.util.Locale;

/**
 * Calls whose form changed between API levels, made the way the running level wants.
 */
public class ApiProxy {

	@SuppressWarnings("deprecation")
	public static boolean isScreenOn(PowerManager powerManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return powerManager.isInteractive();
		}
		return powerManager.isScreenOn();
	}

	@SuppressWarnings("deprecation")
	public static Locale getLocale(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return configuration.getLocales().get(0);
		}
		return configuration.locale;
	}
}
