package com.obvoza.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Holds process-related system services and the base paths for binder and /proc lookups.
 */
@Singleton
public class ProcessUtils {
	Context context;
	ActivityManager activityManager;
	PackageManager packageManager;
	
	@Inject
	public ProcessUtils(Context context, ActivityManager activityManager, PackageManager packageManager) {
		this.context = context;
		this.activityManager = activityManager;
		this.packageManager = packageManager;
	}
	
	/**
	 * Both paths end in a slash, so a name can be appended directly.
	 */
	private static String BINDER_PROC_PATH = "/sys/kernel/debug/binder/proc/";
	private static String PROC_PATH = "/proc/";
}
