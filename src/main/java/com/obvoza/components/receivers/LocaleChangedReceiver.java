/*
 * On a system locale change, compares the full locale from LocalizationUtils with the last one
 * stored in AppPrefs. When they differ, it stores the new locale, resets the description
 * modification marker and triggers a fresh download of descriptions. Nothing happens while first
 * run is still in progress or no device configuration exists.
 */
package com.obvoza.components.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.LocalizationUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.policy.DescriptionsManager;

import roboguice.receiver.RoboBroadcastReceiver;

public class LocaleChangedReceiver extends RoboBroadcastReceiver
{
	@Inject
	DescriptionsManager mDescriptionsManager;
	@Inject
	LocalizationUtils mLocalizationUtils;
	@Inject
	AppPrefs mPersistanceManager;
	
	@Override
	protected void handleReceive (Context context, Intent intent)
	{
		if(intent==null || !(Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())))
		{
			LogServices.warning("Not Intent.ACTION_LOCALE_CHANGED or null intent");
			return;
		}
		
		// Returning here leaves the stored locale untouched, so if the locale still differs on a
		// later broadcast after setup, the comparison below picks up the change.
		if(mPersistanceManager.isFirstRun() || !mPersistanceManager.hasDeviceConfiguration())
		{
			LogServices.warning("First run or no device configuration");
			return;
		}
		
		try
	    {
	      String currentLocale = mLocalizationUtils.getFullLocale();
	      String prevLocale = mPersistanceManager.getLastKnownLocale();
	      
	      LogServices.verbose(String.format("LOCALE_CHANGED current: %s prev: %s", new Object[] { currentLocale, prevLocale }));
	      // A null prevLocale, such as before any locale was stored, counts as a change. A null
	      // currentLocale throws and is logged by the catch below.
	      if (!currentLocale.equals(prevLocale))
	      {
	        mPersistanceManager.setLastKnownLocale(currentLocale);
	        // -2 resets the stored description modification marker
	        mPersistanceManager.setDescriptionLastModified(-2L);
	        mDescriptionsManager.downloadDescriptions();
	      }
	    }
	    catch (Exception e)
	    {
	      LogServices.error("Locale change error", e);
	    }

	

	}

}
