package com.obvoza.components.dialogs;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;

/**
 * Single-button alert whose close button reports clicks through the base onClick, which does not
 * dismiss.
 */
public class AlertDialogFragment extends BaseDialogFragment {

	/** Dialog's message text */
	private String message;

	/** Dialog's title text */
	private String title;

	@Override
	protected void setupContent(ViewStub stub) {
		stub.setLayoutResource(Layouts.dialog_fragment_alert);
		View contentView = stub.inflate();
		TextView titleView = findView(contentView, Ids.dialogTitle);

		// If no title was set - hide the title view
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		TextView textView = findView(contentView, Ids.dialogMessage);
		// A null or empty message leaves the view showing an empty string.
		textView.setText(TextUtils.isEmpty(message) ? "" : message);
	}

	@Override
	protected void setupFooter(ViewStub stub) {
		stub.setLayoutResource(Layouts.dialog_single_button);
		View footerView = stub.inflate();
		closeButton = findView(footerView, Ids.btnDialogClose);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Sets the alert message text
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		// Must be called before the dialog is created, since the message is read only in
		// setupContent.
		this.message = message;
	}

}
