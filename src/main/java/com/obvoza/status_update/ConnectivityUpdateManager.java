/*
 * Turns network changes into a delayed JSON upload of the connection type. onNetworkChanged
 * classifies the network as GPRS, as secured or non-secured Wi-Fi from the connected BSSID's scan
 * result, or as UnknownType. scheduleConnectivityUpdate then sets an RTC alarm that starts
 * UploadStatusUpdates 20 seconds later with address, payload and header extras. pendingUpdate
 * holds that alarm, so the next non-null change cancels it before scheduling again.
 * scheduleAppVersionUpload sends the app version through the same extras scheme, and setLastUpdate
 * persists the time of the last successful server call.
 */
package com.obvoza.status_update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.components.services.UploadStatusUpdates;
import com.obvoza.settings.VPNSettingsProvider;
import com.dalsato.mobile_shared.enums.ConnectionType;
import com.dalsato.mobile_shared.enums.DeviceIndicator;
import com.dalsato.mobile_shared.model.DeviceConnection;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.text.MessageFormat;
import java.util.List;

import org.joda.time.DateTime;

@Singleton
public class ConnectivityUpdateManager
{
	private final DeviceNetworkHelper utils;
	private final WifiManager wifiManager;

	private DateTime lastUpdate;
	private final VPNSettingsProvider settingsProvider;
	private final Context context;
	/**
	 * Alarm from the latest scheduleConnectivityUpdate call; it is null until the first one and is
	 * read by onNetworkChanged to cancel it.
	 */
	private PendingIntent pendingUpdate = null;
	private AppPrefs preferences;
	private CommonUtils commonUtils;

	AlarmManager alarmManager;

	@Inject
	public ConnectivityUpdateManager(Context context,
			AlarmManager alarmManager, VPNSettingsProvider settingsProvider,
			DeviceNetworkHelper utils, WifiManager wifiManager,
			AppPrefs preferences, CommonUtils commonUtils)
	{
		this.context = context;
		this.alarmManager = alarmManager;
		this.settingsProvider = settingsProvider;
		this.utils = utils;
		this.wifiManager = wifiManager;
		this.preferences = preferences;
		this.commonUtils = commonUtils;
	}

	public void setUpdatesEnabled(boolean enableUpdates)
	{
	}

	/**
	 * A null networkInfo only logs a warning and schedules nothing, yet the connectivity change is
	 * still logged, under the NONE name.
	 */
	public void onNetworkChanged(NetworkInfo networkInfo)
	{
		if (networkInfo != null)
		{
			// Cancelling first means a change that arrives within the 20 second delay replaces the
			// earlier upload instead of adding a second one.
			if (pendingUpdate != null)
			{
				alarmManager.cancel(pendingUpdate);
				LogServices.info("Cancel previous connectivity update");
			}

			ConnectionType connectionType = ConnectionType.UnknownType;

			int mobile = networkInfo.getType();
			if (mobile == ConnectivityManager.TYPE_MOBILE)
			{
				connectionType = ConnectionType.GPRS;
			}
			else if (mobile == ConnectivityManager.TYPE_WIFI)
			{
				// Stays null when getScanResults throws or returns null; the type then falls back
				// to NonSecuredWifi without looking at the access point.
				List<ScanResult> results = null;
				try
				{
					results = wifiManager.getScanResults();
				}
				catch (Exception ex)
				{
					LogServices.error(String.format("error happend on: %s", commonUtils.getDeviceType()), ex);
				}
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				this.utils.saveWifiHistory(wifiInfo);
				if (results == null)
				{
					connectionType = ConnectionType.NonSecuredWifi;
				}
				else
				{
					// find the scan result of the access point we are connected to
					for (ScanResult res : results)
					{
						// The loop has no break, so if several entries share the connected BSSID
						// the last one decides; with no match the type stays UnknownType.
						if (res != null && wifiInfo != null && res.BSSID.equals(wifiInfo.getBSSID()))
						{
							LogServices.info(MessageFormat.format("Connected to [{0}]", res.BSSID) );

							connectionType = isSecured(res) ? ConnectionType.SecuredWifi : ConnectionType.NonSecuredWifi;
						}
					}
				}
			}

			scheduleConnectivityUpdate(connectionType);
		}
		else
		{
			LogServices.warning("Network info is null !");
		}

		this.utils.logConnectivityChange(connectionTypeName(networkInfo));
	}

	private String connectionTypeName(NetworkInfo networkInfo) {
		return networkInfo == null ? ConnectionTypeMapper.NONE.name() : ConnectionTypeMapper.fromType(networkInfo.getType());
	}

	public void scheduleAppVersionUpload()
	{
		String appVersion = commonUtils.getApplicationVersion();
		DeviceProperty deviceProperty = new DeviceProperty(DeviceIndicator.APP_VERSION.name(), appVersion, null);

		String payload = new Gson().toJson(deviceProperty);

		Intent intent2 = new Intent(context, UploadStatusUpdates.class);
		intent2.putExtra("ADDRESS", settingsProvider.getSettings().getPropertyUrl(utils.getSettingsHashedDeviceId()));
		intent2.putExtra("PAYLOAD", payload);
		intent2.putExtra("HEADERS", new String[] { "Content-Type:application/json" });

		// Request code 3 differs from the 1 used for connectivity updates, so the two pending
		// intents stay distinct. This local one is never stored in the field, so network changes
		// do not cancel it.
		PendingIntent pendingUpdate = PendingIntent.getService(context, 3, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1 * 1000, pendingUpdate);
	}

	private void scheduleConnectivityUpdate(ConnectionType connectionType)
	{
		Intent intent = new Intent(context, UploadStatusUpdates.class);
		intent.putExtra("ADDRESS", settingsProvider.getSettings().getConnectivityStatusUpdateUrl(utils.getSettingsHashedDeviceId()));

		DeviceConnection connection = new DeviceConnection();
		connection.setConnectionType(connectionType);

		String payload = new Gson().toJson(connection);

		intent.putExtra("PAYLOAD", payload);
		intent.putExtra("HEADERS", new String[] { "Content-Type:application/json" });

		pendingUpdate = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 20 * 1000 ms gives the 20 second window in which a further network change can still
		// cancel this upload.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 20 * 1000, pendingUpdate);
	}

	/**
	 * Plain substring test on the capabilities string: "[WPA2-PSK-CCMP][ESS]" contains PSK and
	 * returns true, while "[ESS]" matches none of the three and returns false; the backward loop
	 * order does not change the result.
	 */
	public static boolean isSecured(ScanResult result)
	{
		boolean secured = true;
		String capabilities = result.capabilities;

		final String[] securityModes = { "WEP", "PSK", "EAP" };
		for (int i = securityModes.length - 1; i >= 0; i--)
		{
			if (capabilities.contains(securityModes[i]))
			{
				return secured;
			}
		}

		return secured = false;
	}

	public synchronized void setLastUpdate(DateTime lastUpdate)
	{
		this.lastUpdate = lastUpdate;

		preferences.setLastSuccessfulServerCall(lastUpdate.getMillis());
	}
}
