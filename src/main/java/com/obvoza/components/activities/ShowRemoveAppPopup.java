/*
 * Shows a yes/no dialog over an otherwise empty screen. onCreate loads a layout and hides its
 * status text and progress bar. onResume shows a new PopupDialog. Its yes button opens the app
 * details settings through AppSettingsClickListener, which also finishes this activity.
 */
package com.obvoza.components.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoza.app.resources.DrawableRes;
import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.resources.StringRes;
import com.obvoza.resources.Style;

import roboguice.activity.RoboActivity;

/**
 * PopupDialog that allows navigating
 * to {@link android.provider.Settings#ACTION_APPLICATION_DETAILS_SETTINGS} to uninstall app
 */

public class ShowRemoveAppPopup extends RoboActivity {

    /**
     * Setup basic view, main logic resides with {@link #onResume()}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.vpn_connect);

        // Only the dialog should be visible, so the layout's views are hidden
        final TextView statusText = (TextView) findViewById(Ids.textView1);
        statusText.setVisibility(View.INVISIBLE);
        final ProgressBar progressBar = (ProgressBar) findViewById(Ids.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new dialog is built and shown on every resume.
        final DialogFragment dialog = new PopupDialog(this);
        dialog.show(getFragmentManager(), "Uninstall");
    }

    /**
     * Dialog that allows user to open system's settings screen
     * to allow uninstall
     */
    public static class PopupDialog extends DialogFragment {
        Activity hostActivity;

        /**
         * The framework uses this no-argument constructor to recreate the fragment; onCreateDialog
         * then fills in hostActivity.
         */
        public PopupDialog() {
        }

        public PopupDialog(final Activity hostActivity) {
            this.hostActivity = hostActivity;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Overwritten with the attached activity, so the field is set even when the fragment
            // came from the no-argument constructor; AppSettingsClickListener reads it for the
            // package name and to finish the activity.
            hostActivity = getActivity();
            final AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, Style.dialog_theme);
            builder.setIcon(DrawableRes.ic_launcher);
            builder.setMessage(hostActivity.getString(StringRes.remove_capsule));
            builder.setPositiveButton(StringRes.yes, new AppSettingsClickListener(this));
            builder.setNegativeButton(StringRes.no, new FinishActivityClickListener(this));
            return builder.create();
        }
    }
}
