/*
 * When the privacy text is tapped, opens the privacy link from string resources in whatever app
 * handles a view intent for it.
 */
package com.obvoza.components.fragments.threatcenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obvoza.resources.StringRes;
import com.obvoza.common.logging.LogServices;

class PrivacyLinkListener implements View.OnClickListener {

    final AboutFragment fragment;

    PrivacyLinkListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent viewIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(fragment.getActivity()
                            .getString(StringRes.privacy_link)));
            fragment.startActivity(viewIntent);
        } catch (Exception e) {
            LogServices.error(
                    "Error in opening privacy link", e);
        }
    }
}
