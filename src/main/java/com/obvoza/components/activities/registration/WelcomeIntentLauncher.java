package com.obvoza.components.activities.registration;

import android.content.Intent;

import com.obvoza.components.receivers.IntentLauncher;

/**
 * Starts the e-mail chooser for the zipped logs with request code 1, which the welcome screen
 * handles as "returning from sending the logs".
 */
class WelcomeIntentLauncher implements IntentLauncher {

	final BaseWelcomeScreenActivity activity;

	WelcomeIntentLauncher(BaseWelcomeScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void launch(Intent intent) {
		activity.startActivityForResult(intent, 1);
	}
}
