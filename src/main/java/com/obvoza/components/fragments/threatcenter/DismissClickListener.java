/*
 * Dialog button handler that closes the dialog whichever button was pressed.
 */
package com.obvoza.components.fragments.threatcenter;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final BaseThreatListFragment fragment;

    DismissClickListener(BaseThreatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
