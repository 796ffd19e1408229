package com.obvoza.components.activities.registration;

import android.content.DialogInterface;

/**
 * OK on the registration error dialog: closes it and leaves registration with RESULT_CANCELED.
 */
class RegistrationCancelListener implements DialogInterface.OnClickListener {

	final BaseRegistrationActivity activity;

	RegistrationCancelListener(BaseRegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finishWithFailure();
	}
}
