package com.obvoza.components.activities.registration;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoza.common.ResourcesExtrasUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.exceptions.ServerException;
import com.obvoza.resources.StringRes;
import com.obvoza.tunneling.registration.RegistrationClient;

import org.apache.commons.lang.StringUtils;

/**
 * Registers with the stored code off the UI thread. On success the activity goes on to fetch the
 * device configuration; on failure an auto registration hands back to the welcome screen and a
 * manual one shows the error. The progress bar and status text are null in auto-register mode.
 */
class RegistrationTask extends AsyncTask<Void, Void, String> {

	private final RegistrationActivity activity;
	private final ProgressBar progressBar;
	private final RegistrationClient client;
	private final TextView statusTextView;
	private final AppPrefs prefs;
	private final ResourcesExtrasUtils resourcesExtrasUtils;

	RegistrationTask(RegistrationActivity activity, ProgressBar progressBar, RegistrationClient client,
			TextView statusTextView, AppPrefs prefs, ResourcesExtrasUtils resourcesExtrasUtils) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.client = client;
		this.statusTextView = statusTextView;
		this.prefs = prefs;
		this.resourcesExtrasUtils = resourcesExtrasUtils;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}
		if (statusTextView != null) {
			statusTextView.setText(StringRes.registering_device);
		}
	}

	/**
	 * Returns null on success, otherwise the text to show the user.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			LogServices.info("registering with server " + prefs.getServer());
			client.registerWithCode(client.fetchCode());
			return null;
		} catch (ServerException e) {
			LogServices.warning("Registration failed", e);
			String message = null;
			if (e.hasRestError()) {
				message = resourcesExtrasUtils.getErrorMessage(e.getRestError());
			}
			if (StringUtils.isEmpty(message)) {
				message = e.getMessage();
			}
			return StringUtils.isEmpty(message) ? activity.getString(StringRes.registration_faild_title) : message;
		} catch (Exception e) {
			LogServices.error("Registration failed", e);
			return activity.getString(StringRes.registration_faild_title);
		}
	}

	@Override
	protected void onPostExecute(String error) {
		if (progressBar != null) {
			progressBar.setIndeterminate(false);
		}

		if (error == null) {
			LogServices.info("registration succeeded");
			activity.fetchDeviceConfiguration();
		} else if (activity.isAutoRegister()) {
			LogServices.info("auto registration failed: " + error);
			activity.finishWithAutoRegister();
		} else {
			activity.showRegistrationError(error);
		}
	}
}
