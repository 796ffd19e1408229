package com.obvoza.components.activities.registration;

import android.content.DialogInterface;

/**
 * OK on the "automatic activation failed" dialog: closes it and clears the welcome form so the
 * details can be entered by hand.
 */
class ResetClickListener implements DialogInterface.OnClickListener {

	final BaseWelcomeScreenActivity activity;

	ResetClickListener(BaseWelcomeScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		((WelcomeScreenActivity) activity).resetForm();
	}
}
