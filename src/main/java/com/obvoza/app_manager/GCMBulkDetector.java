/*
 * Injectable singleton declaring a static install count, a first-app timestamp and an AppPrefs
 * reference, with no methods.
 */
package com.obvoza.app_manager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.prefs.AppPrefs;

@Singleton
public class GCMBulkDetector {
	protected static int installCount = 0;
	protected static long firstAppTime = 0;

	@Inject
	AppPrefs mPersistanceManager;
}
