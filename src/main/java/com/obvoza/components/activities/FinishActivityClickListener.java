package com.obvoza.components.activities;

import android.content.DialogInterface;

/**
 * "No" on the uninstall prompt: closes the dialog's host activity without opening settings.
 */
class FinishActivityClickListener implements DialogInterface.OnClickListener {
  final ShowRemoveAppPopup.PopupDialog dialog;

  FinishActivityClickListener(final ShowRemoveAppPopup.PopupDialog dialog) {
      this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
      dialogInterface.dismiss();
      dialog.hostActivity.finish();
  }
}
