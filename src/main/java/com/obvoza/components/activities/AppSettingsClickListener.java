/*
 * Handles the positive button of PopupDialog. It opens the system app details settings screen for
 * the host activity's own package in a new task, starting it through the dialog fragment. It then
 * finishes the host activity.
 */
package com.obvoza.components.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Click listener
 * Clicking on {@link android.content.DialogInterface.OnClickListener}
 * will navigate to application details settings,
 * where user can uninstall selected application
 */
class AppSettingsClickListener implements DialogInterface.OnClickListener {
  final ShowRemoveAppPopup.PopupDialog dialog;

  AppSettingsClickListener(final ShowRemoveAppPopup.PopupDialog dialog) {
      this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
      final Intent appIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // The package name comes from hostActivity, which PopupDialog sets in onCreateDialog before
      // any button can be clicked.
      appIntent.setData(Uri.parse("package:" + dialog.hostActivity.getPackageName()));
      appIntent.addCategory(Intent.CATEGORY_DEFAULT);
      appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      dialog.startActivity(appIntent);
      dialog.hostActivity.finish();
  }
}
