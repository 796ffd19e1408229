package com.obvoza.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;

/**
 * Holds the current VPNSettings, keeps them in their own shared preferences file and reloads
 * them from it when the app starts.
 */
@Singleton
public class VPNSettingsProvider {
	static final String PREFS_NAME = "vpn_settings";

	private final SharedPreferences mPrefs;
	private final VPNSettings mSettings = new VPNSettings();

	@Inject
	public VPNSettingsProvider(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mSettings.server = mPrefs.getString("server", null);
		mSettings.uploadServer = mPrefs.getString("upload_server", null);
		mSettings.hashedDeviceId = mPrefs.getString("hashed_device_id", null);
		mSettings.s3Endpoint = mPrefs.getString("s3_endpoint", null);
	}

	/**
	 * The registration address for an activation code, e.g. "https://host/" and "1a2b" give
	 * "https://host/register/1a2b".
	 */
	public static String formatCodeRegistrationURL(String activationAddress, String code) {
		return (activationAddress.endsWith("/") ? activationAddress : activationAddress + "/") + "register/" + code;
	}

	public VPNSettings getSettings() {
		return mSettings;
	}

	/**
	 * Takes the values the given settings hold over the current ones; save stores them.
	 */
	public synchronized void loadExternalSettings(VPNSettings settings) {
		mSettings.merge(settings);
	}

	public synchronized void save() {
		mPrefs.edit()
				.putString("server", mSettings.server)
				.putString("upload_server", mSettings.uploadServer)
				.putString("hashed_device_id", mSettings.hashedDeviceId)
				.putString("s3_endpoint", mSettings.s3Endpoint)
				.commit();
		LogServices.info("VPN settings saved, server: " + mSettings.server);
	}
}
