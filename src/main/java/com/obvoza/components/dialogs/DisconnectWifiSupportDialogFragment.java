package com.obvoza.components.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;

import com.obvoza.resources.Ids;
import com.obvoza.resources.Layouts;
import com.obvoza.common.logging.LogServices;

public class DisconnectWifiSupportDialogFragment extends BaseSupportDialogFragment {

    private CheckBox forgetCheckBox;

    @Override
    protected void setupContent(ViewStub stub)
    {
        stub.setLayoutResource(Layouts.dialog_disconnect_wifi);

        View footerView = stub.inflate();
        // The checkbox is looked up in the inflated content, not the footer.
        forgetCheckBox = findView(footerView, Ids.chbForgetNetwork);

        // Android 6 and higher - no option to forget the network
        if (isForgetSupported()) {
            forgetCheckBox.setEnabled(true);
            forgetCheckBox.setVisibility(View.VISIBLE);

            LogServices.info("Displaying forget option");
        }
        else {
            forgetCheckBox.setEnabled(false);
            forgetCheckBox.setVisibility(View.GONE);

            LogServices.info("Can't make forget Android 6 or higher");
        }
    }

    @Override
    protected void setupFooter(ViewStub stub) {
        stub.setLayoutResource(Layouts.dialog_two_buttons);
        View footerView = stub.inflate();
        closeButton = findView(footerView, Ids.btnDialogLeft);
        closeButton.setOnClickListener(this);

        rightButton = findView(footerView, Ids.btnDialogRight);
        rightButton.setOnClickListener(this);
    }

    /**
     * Only the right-hand button writes the bundle, and it does so before super.onClick so the
     * listener receives it.
     */
    @Override
    public void onClick(View v)
    {
        // Save the 'forget' state
        if (v.getId() == BaseDialogFragment.defaultButtonId) {
            // Always false on Android 6 and higher, whatever the hidden checkbox holds.
            boolean shouldForget = isForgetSupported() && forgetCheckBox.isChecked();

            resultBundle = new Bundle();
            // Listeners must read this exact key.
            resultBundle.putBoolean("DisconnectWifiDialogFragment.ForgetWifi", shouldForget);
        }

        super.onClick(v);
    }

    /**
     * True only below API 23.
     */
    private boolean isForgetSupported()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
