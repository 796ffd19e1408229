package com.obvoza.components.dialogs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.google.analytics.tracking.android.au;
import com.google.inject.Inject;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.obvoza.common.analytics.GoogleAnalyticsProvider;
import com.obvoza.common.logging.LogServices;

/**
 * Two-button dialog that dismisses itself on either button, unlike the base class.
 */
public class AsusMobileManagerDialog extends BaseDialogFragment {

    @Inject
	GoogleAnalyticsProvider _tracker;

    @Inject
    PackageManager _packageManager;

	@Override
	protected void setupContent(ViewStub stub) {
		stub.setLayoutResource(Layouts.dialog_asus_mobile_manager);
		stub.inflate();
	}
	
	@Override
	protected void setupFooter(ViewStub stub) {
		stub.setLayoutResource(Layouts.dialog_two_buttons);
		View footerView = stub.inflate();
		closeButton = findView(footerView, Ids.btnDialogLeft);
		closeButton.setText(StringRes.dialog_asus_mobilemanager_button_no);
		closeButton.setOnClickListener(this);
		rightButton = findView(footerView, Ids.btnDialogRight);
		rightButton.setText(StringRes.dialog_asus_mobilemanager_button_ok);
		rightButton.setOnClickListener(this);
	}

	/**
	 * Sends one analytics hit per click: "clicked" for the right button, "skipped" for any other
	 * view.
	 */
	@Override
	public void onClick(View v) {
        au hitBuilder;
        if(v.getId() == Ids.btnDialogRight) {
			hitBuilder = au.a(
					"asus_mobile_manager_dialog",
					"asus_mobile_manager_clicked", null, null);

            // If the package has no launch intent, a toast is shown instead. Launch errors are
            // logged, not rethrown.
            Intent intent = _packageManager.getLaunchIntentForPackage("com.asus.mobilemanager");
            try {
				if (intent != null) {
					// Needed so the other app starts in its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else {
					Toast.makeText(getActivity().getApplicationContext(), StringRes.couldnt_open_asus_mobile_manager, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception exc) {
				LogServices.error("Couldn't open asus application", exc);
			}
		}

		else
			hitBuilder = au.a("asus_mobile_manager_dialog",
					"asus_mobile_manager_skipped", null, null);

		// The hit is sent before the listener is notified and the dialog dismissed.
		_tracker.getTracker().a(hitBuilder.a());

		if (listener != null) {
			listener.onDialogAction(this, v.getId(), resultBundle);
		}
		dismiss();
	}

}
