package com.obvoza.components.activities.registration;

import android.content.DialogInterface;

/**
 * OK on a welcome screen dialog that ends the flow: closes the dialog and finishes with
 * RESULT_CANCELED.
 */
class WelcomeCancelListener implements DialogInterface.OnClickListener {

	final BaseWelcomeScreenActivity activity;

	WelcomeCancelListener(BaseWelcomeScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finishWithCanceled();
	}
}
