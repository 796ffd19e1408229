/*
 * Counts processed apps and switches into a timed bulk mode when enough arrive within a time
 * window. The end of bulk mode is stored in AppPrefs as a timestamp, and a notification is shown
 * each time it is set. The counter and the window start are static, so all instances share them.
 * onAppProcessed is synchronized, but isBulkMode reads prefs without that lock.
 */
package com.obvoza.app_manager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.notifications.BulkNotificationHelper;

@Singleton
public class BulkDetector
{
	/**
	 * Static state lasts for the life of the process, not of one injected instance.
	 */
	protected static int installCount = 0;
	protected static long firstAppTime = 0;
	
	@Inject
	AppPrefs mPersistanceManager;
	
	@Inject
	BulkNotificationHelper mBulkNotificationHelper;
	
    public synchronized void onAppProcessed()
    {
        // The first call opens the window. Outside bulk mode, if the window has expired, counting
        // restarts at 1. Otherwise, reaching the count threshold sets bulk mode to now plus the
        // interval and restarts the window, but keeps the count. For example, with a threshold of
        // 5, the fifth call within the window enters bulk mode. While bulk mode is active, each
        // further call extends it and shows the notification again.
        installCount++;
        if(installCount == 1)
            firstAppTime = System.currentTimeMillis();
        else if(!isBulkMode() && isThresholdExceeded())
            resetBulkMode();
        else if(installCount >= mPersistanceManager.getBulkCountThreshold()) {
            long bulkMode = mPersistanceManager.getBulkModeInterval();
            mPersistanceManager.setBulkModeUntil(System.currentTimeMillis() + bulkMode);
            firstAppTime = System.currentTimeMillis();
            mBulkNotificationHelper.showBulkNotification();
            LogServices.info(String.format("Setting BULK MODE for %s millis", bulkMode));
        }
        LogServices.info("ProcessApps installed/removed: " + installCount);
    }

    public boolean isBulkMode()
    {
        // Resetting stores 0L, so any current time ends bulk mode.
        return System.currentTimeMillis() < mPersistanceManager.getBulkModeUntil();
    }
    
    public void cancelBulkNotification() {
		mBulkNotificationHelper.cancel();
	}

    // True when more time than the configured threshold has passed since the first counted app
    private boolean isThresholdExceeded()
    {
        // Elapsed milliseconds since the window opened, compared strictly against the configured
        // time threshold.
        long sub = System.currentTimeMillis() - firstAppTime;
        LogServices.verbose("now: " + System.currentTimeMillis() + ", sFirstAppTime: " + firstAppTime + ", sub: " + sub + ", threshold:  " + mPersistanceManager.getBulkTimeThreshold());
        
        return sub > mPersistanceManager.getBulkTimeThreshold();
    }

    private void resetBulkMode()
    {
        LogServices.info("resetting bulk mode");
        installCount = 1;
        firstAppTime = System.currentTimeMillis();
        mPersistanceManager.setBulkModeUntil(0L);
    }
}
