/*
 * Handles the install referrer broadcast. It URL-decodes the referrer extra, pulls out a
 * registration code and a server URL with regular expressions, stores both in AppPrefs and sends a
 * registration analytics event. Other actions are ignored, and any exception is logged as a
 * warning.
 */
package com.obvoza.components.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;
import com.obvoza.common.analytics.GoogleAnalyticsProvider;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.receiver.RoboBroadcastReceiver;

public class MarketReferrer extends
		RoboBroadcastReceiver {

	@Inject
	AppPrefs _persistanceManager;

	@Inject
	GoogleAnalyticsProvider _tracker;

	/**
	 * Takes both dependencies directly instead of through injection. The platform creates
	 * receivers through the public no-argument constructor below.
	 */
	MarketReferrer(AppPrefs persistenceManager, GoogleAnalyticsProvider tracker){
		_persistanceManager = persistenceManager;
		_tracker = tracker;
	}

	public MarketReferrer()
	{
	}
	
	@Override
	protected void handleReceive(Context context, Intent intent)
	{
		LogServices.info("Inside MarketReferrer");
		try
		{
			if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
    			String referrer = intent.getExtras().getString("referrer");
    			if (referrer == null ) {
    				LogServices.info("Got empty referrer string");
    				return;
    			}
    		
    			String decoded;
    			try{
    				decoded= URLDecoder.decode(referrer, "UTF-8" );
    			}catch(UnsupportedEncodingException e){
    				// Falls back to the deprecated single-argument decode, which uses the platform
    				// default charset.
    				decoded= URLDecoder.decode(referrer);
    			}
    			LogServices.info(MessageFormat.format("Got the following refferer {0}", decoded));
    			if (decoded== null || "".equals(decoded)) {
    				return;
    			}
    			// Takes the hex digits after code= at the very end of the string, so ...?code=3fA9
    			// gives 3fA9. When there is no match, an empty string is returned and still
    			// stored.
    			String registrationId = extractMatch(decoded, "code=([0-9a-fA-F]*)$");
    			String server = extractMatch(decoded, "(((http(s?))://){1}.*/)");
    			
    			_persistanceManager.setRegistrationId(registrationId);
    			_persistanceManager.setServer(server);
    			_tracker.getTracker().send(MapBuilder.createEvent("registration", "play_authentication_flow", null, null).build());
    		}
		}
		catch (Exception e)
		{
		    LogServices.warning("Error while trying to read install details", e);
		}
	
	}
	
	private String extractMatch(String str, String pattern){
		try
		{
			// Decodes a second time, so a referrer that was encoded twice is fully decoded before
			// matching.
			str = URLDecoder.decode(str, "UTF-8");
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(str);
			if (!m.find()) {
				LogServices.warning(String.format("failed to find sequence %s in %s", pattern, str));
				return "";
			}
			return m.group(1);
		}
		catch (Exception e)
		{
			LogServices.error("Error", e);
		}
		return "";
	}
}
