/*
 * Reads a JSON managed-configuration string from the received intent, looks for the entry named
 * server_address inside its configuration array, and hands the result to the welcome screen by
 * putting it into WelcomeScreenActivity.pendingMessages. The value is put even when it is empty;
 * only an exception during parsing or the put skips it, and then a warning is logged.
 */
package com.obvoza.components.receivers;

import android.content.Context;
import android.content.Intent;

import com.obvoza.common.logging.LogServices;
import com.obvoza.components.activities.registration.WelcomeScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.receiver.RoboBroadcastReceiver;

/**
 * Broadcast receiver that gives the server address from the AirWatch managed configuration
 */
public class AirWatchBroadcastReceiver extends RoboBroadcastReceiver
{
	/**
	 * Holds the address found by the latest broadcast and is reset to an empty string at the start
	 * of each one.
	 */
	protected String serverAddress;

	@Override
	protected void handleReceive (final Context context, final Intent intent)
	{
		LogServices.info ("Got broadcast recevier from AirWatch on registration process");

		final String data = intent.getStringExtra ("managed_configuration");

		LogServices.info ("Broadcast receiver from AirWatch data is: "+ data);

		// Reset first so that an earlier broadcast's address is not put again when this payload
		// lacks the entry.
		serverAddress = "";

		try
		{
			if(data!=null && !data.isEmpty())
			{
				JSONObject info = new JSONObject(data);

				JSONArray array = info.getJSONArray("configuration");

				// Every entry is checked, so if several are named server_address the last one
				// wins. An entry missing name or value throws, which skips the put.
				for(int i=0;i<array.length();i++)
				{

					JSONObject current = array.getJSONObject(i);

					if(current.getString("name").equals("server_address"))
					{
						serverAddress = current.getString("value");
					}
				}

			}
			WelcomeScreenActivity.pendingMessages.put(serverAddress);


		}
		catch (Exception e)
		{
			LogServices.warning("Error while getting data from AW ",e);
		}

	}
}
