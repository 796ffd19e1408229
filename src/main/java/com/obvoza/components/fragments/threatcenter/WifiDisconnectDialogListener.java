/*
 * Handles the answer from the wifi disconnect dialog. On the default button it reads from the
 * extras whether to forget the network and starts WifiToggleService to turn wifi off. Any other
 * button only logs the choice, and the dialog is dismissed in both cases.
 */
package com.obvoza.components.fragments.threatcenter;

import android.os.Bundle;

import com.obvoza.common.logging.LogServices;
import com.obvoza.components.dialogs.BaseSupportDialogFragment;
import com.obvoza.components.dialogs.OnSupportDialogActionListener;
import com.obvoza.components.services.device_info.WifiToggleService;

class WifiDisconnectDialogListener implements OnSupportDialogActionListener {

    final BaseThreatListFragment fragment;

    WifiDisconnectDialogListener(BaseThreatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogAction(BaseSupportDialogFragment dialogFragment, int which,
            Bundle extras) {
        // Only the default button counts as consent; any other button id falls to the else branch.
        if (which == BaseSupportDialogFragment.defaultButtonId) {
            // Null extras or a missing key leave forgetNetwork false, so the network is kept.
            boolean forgetNetwork = false;
            if (extras != null) {
                forgetNetwork = extras.getBoolean(
                        "DisconnectWifiDialogFragment.ForgetWifi", false);
            }
            LogServices.info(String.format(
                    "User choose to disconnect from wifi. forgetNetwork: %s",
                    forgetNetwork));

            // turn off wifi
            fragment.getActivity().startService(
                    WifiToggleService.buildIntent(fragment.getActivity(),
                            false,
                            forgetNetwork,
                            null));
        }
        else {
            LogServices.info("User choose not to disconnect from wifi.");
        }
        dialogFragment.dismiss();
    }

}
