package com.obvoza.components.dialogs;

import android.os.Bundle;

public interface OnSupportDialogActionListener {

	/**
	 * actionId is the clicked view's id, and data may be null.
	 */
	void onDialogAction(BaseSupportDialogFragment dialog, int actionId, Bundle data);
	
}
