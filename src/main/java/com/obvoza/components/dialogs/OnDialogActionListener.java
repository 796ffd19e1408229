package com.obvoza.components.dialogs;

import android.os.Bundle;

public interface OnDialogActionListener {

	/**
	 * actionId is the id of the clicked view, and data may be null.
	 */
	void onDialogAction(BaseDialogFragment dialog, int actionId, Bundle data);
	
}
