/*
 * Registers the device with a server by activation code and stores the configuration the server
 * returns. registerWithCode builds the URL from the activation address, which is cached after the
 * first successful fetch. It posts RegistrationDetails as JSON, and parseConfiguration turns the
 * response into VPNSettings that the settings provider loads and saves. The constructor injects
 * the annotated fields through RoboGuice, and registration relies on them.
 */
package com.obvoza.tunneling.registration;

import android.content.Context;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.exceptions.RuntimeIOException;
import com.obvoza.exceptions.ServerException;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettings;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.tunneling.config.UrlProviderFactory;
import com.dalsato.mobile_shared.model.LeanDeviceConfiguration;
import com.dalsato.mobile_shared.model.RegistrationDetails;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

public class RegistrationClient
{
	static final String logTag = "ObvozaTunneling/" + RegistrationClient.class.getSimpleName();
	private final Context context;
	@Inject	
	SimpleAjaxUtils _ajaxUtils;
	@Inject
	VPNSettingsProvider _settingsProvider;
	@Inject
	AppPrefs _persistanceManager;
	@Inject
	CommonUtils _commonUtils;
	@Inject
	DeviceNetworkHelper _utils;

	private final UrlProviderFactory activationSource;
	/**
	 * Cache for getActivationAddress; it stays null after a failed fetch, so the next call tries
	 * again.
	 */
	private String activationAddress;

	public RegistrationClient(Context context, UrlProviderFactory activationSource) {
		this.context = context;
		this.activationSource = activationSource;
		RoboGuice.injectMembers(context, this);
	}

	private String getActivationAddress() {

		if (null != activationAddress)
			return activationAddress;

		// fetch address at first run only
		final String fetchedAddress = fetchActivationAddress();

		if (null != fetchedAddress) {
			activationAddress = fetchedAddress;
			return activationAddress;
		}

		throw new ServerException("Failed to retrieve activation address");
	}

	/**
	 * Exceptions are normalised here. A RuntimeIOException becomes a ServerException that keeps
	 * its cause, and a ServerException, including one from getActivationAddress or
	 * parseConfiguration, passes through unchanged. Anything else, such as malformed JSON, is
	 * logged and wrapped with only its message. The stream is closed in finally, and close errors
	 * are ignored.
	 */
	public void registerWithCode(String code) {
		InputStream is = null;

		try {
			String url = VPNSettingsProvider.formatCodeRegistrationURL(getActivationAddress(), code);

			RegistrationDetails registrationDetails = new RegistrationDetails(_utils.getHashedAndroidId(), _utils.getSerialNumber(), _utils.getHashedImei());
			String mdmDeviceid = fetchDeviceId();
			// The MDM id is attached only when non-empty, so a null or empty tertiary URL leaves
			// it unset.
			if(StringUtils.isNotEmpty(mdmDeviceid))
				registrationDetails.setMdmUUID(mdmDeviceid);
			String payload = new Gson().toJson(registrationDetails);

			LogServices.verbose("Starting registration to url: " + url + " with payload: " + payload);
			String[] headers = new String[] { MessageFormat.format("{0}:{1}","client-version", _commonUtils.getApplicationVersion()), "Content-Type:application/json" };
			is = _ajaxUtils.callServerWithOptions(url, HttpMethod.Post, payload, headers,	1, RetryMsgType.NONE, false, true, true);
			String response = IOUtils.toString(is, "UTF-8");
			LogServices.info("Registration response: " + response);

			VPNSettings settings = parseConfiguration(response);
			LogServices.info("Finished code registration");

			// Reached only after parsing succeeded, so a failed registration never calls load or
			// save.
			_settingsProvider.loadExternalSettings(settings);
			_settingsProvider.save();
		} catch(RuntimeIOException ex) {
			throw new ServerException(ex.getMessage(), ex);
		} catch (ServerException ex) {
			throw ex;
		} catch (Exception ex) {
			LogServices.error("Failed to register", ex);
			throw new ServerException(ex.getMessage());
		}finally {
			if(is != null) {
				try { is.close(); }	catch(IOException ex) { }
			}
		}
	} 

	/**
	 * Any non-empty "status" field marks failure and throws ServerException. A body with no
	 * status, or an empty one, is deserialised whole into LeanDeviceConfiguration and wrapped in
	 * VPNSettings together with the preferences.
	 */
	public VPNSettings parseConfiguration(String fromString)	throws JSONException
	{
		LogServices.info("record was found - configuring");
		JSONObject json = new JSONObject(fromString);

		if (json.optString("status") != null && !json.optString("status").isEmpty())
		{
			LogServices.info("Registration returned status is: " + json.optString("status"));
			throw new ServerException("Unable to find configuration details");
		}
		else
		{
			LeanDeviceConfiguration configuration = new Gson().fromJson(fromString, LeanDeviceConfiguration.class);
			VPNSettings settings = new VPNSettings(configuration,_persistanceManager);
			_utils.updateCrashlyticsUser();
			return settings;
		}
	}

	/**
	 * Each call creates a new provider from the factory and returns its primary URL as the code;
	 * nothing is cached.
	 */
	public String fetchCode() {
		final String fetchedCode = activationSource.create().getPrimaryUrl();
		LogServices.info("code fetched: " + fetchedCode);
		return fetchedCode;
	}

	private String fetchDeviceId() {
		final String fetchedDeviceId = activationSource.create().getTertiaryUrl();
		LogServices.info("ADAL Device ID: " + fetchedDeviceId);
		return fetchedDeviceId;
	}

	private String fetchActivationAddress() {
		String input = activationSource.create().getSecondaryUrl();
		LogServices.info("activation address fetched: " + input);

		if (null == input) {
			return null;
		}

		// default to https when no scheme was given
		if (!URLUtil.isHttpUrl(input) && !URLUtil.isHttpsUrl(input)) {
			input = "https://" + input;
		}

		LogServices.info("parsed url " + input);
		return input;
	}
}
