package com.obvoza.components.activities.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.obvoza.common.logging.LogServices;
import com.obvoza.resources.StringRes;
import com.obvoza.resources.Style;

/**
 * The welcome screen's help button: explains where the server address and activation code come
 * from.
 */
class HelpButtonListener implements View.OnClickListener {

	final BaseWelcomeScreenActivity activity;
	final Context context;

	HelpButtonListener(BaseWelcomeScreenActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		LogServices.verbose("help requested on the welcome screen");
		new AlertDialog.Builder(context, Style.dialog_theme)
				.setTitle(StringRes.welcome_help_title)
				.setMessage(StringRes.welcome_help_message)
				.setPositiveButton(StringRes.ok, null)
				.show();
	}
}
