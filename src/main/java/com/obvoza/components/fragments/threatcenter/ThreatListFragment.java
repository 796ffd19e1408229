/*
 * Lists current threats in sorted order and lets the user ignore one from its row. Ignoring starts
 * an ApproveAppTask with the threat and its row position. On failure, onApproveError flags a
 * refresh, restores that row's ignore button if the screen is resumed, and shows a toast.
 * onThreatsChanged flags a refresh and shows the malware notification.
 */
package com.obvoza.components.fragments.threatcenter;

import android.widget.Toast;

import com.google.inject.Inject;
import com.obvoza.resources.StringRes;
import com.obvoza.common.VpnUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.components.activities.malware.ApproveAppTask;
import com.obvoza.components.notifications.MalwareNotificationHelper;
import com.obvoza.settings.VPNSettingsProvider;
import com.obvoza.version.api.ApproveAppClientApiMethod;
import com.dalsato.mobile_shared.model.BasicThreatModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ThreatListFragment extends BaseThreatListFragment {

    @Inject
    VPNSettingsProvider mSettingsProvider;

    @Inject
    AppPrefs mPersistenceManager;

    @Inject
    VpnUtils mVpnUtils;

    @Inject
    ApproveAppClientApiMethod mApproveAppClientApiMethod;

    @Inject
    MalwareNotificationHelper mNotificationHelper;

    @Override
    protected void initUi(boolean playAnim) {

        LogServices.verbose("current threats tab selected");

        try {

            ArrayList<BasicThreatModel> threats = mMalwareDetection.
                    getDisplayableMalware();

            // Sorted in place before reaching the adapter, so the row positions used by the ignore
            // actions follow this order.
            Collections.sort(threats, createComparator());

            if (mAdapter != null) {
                onThreatsLoaded(threats);
                mAdapter.setThreats(threats, playAnim);
                int size = mAdapter.getItemCount();
                // The count comes from the adapter after the list is set, not from the list
                // itself.
                if (mThreatCountListener != null)
                    mThreatCountListener.onThreatCountChanged(size);
            }

        } catch (Exception e) {
            LogServices.error("Failed to init UI", e);
        }

        LogServices.verbose("finished initUI");
    }

    private Comparator<BasicThreatModel> createComparator() {
        return new ThreatOrderComparator(this);
    }

    @Override
    protected void handleAction(ThreatRowAction action, BasicThreatModel data, int position) {
        // Only IGNORE is handled here; every other row action goes to the base class.
        if (ThreatRowAction.IGNORE.equals(action)) {
            approveThreat(data, position);
        } else {
            super.handleAction(action, data, position);
        }
    }

    public void approveThreat(BasicThreatModel threat, int position) {

        new ApproveAppTask(this, mApproveAppClientApiMethod, mMalwareDetection,
                mSettingsProvider, mUtils, threat, mPersistenceManager, position)
                .execute();
    }

    /**
     * Shows there was an error approving the app.
     */
    public void onApproveError(int position) {

        mNeedsRefresh = true;
        if (mIsResumed) {
            // Returns null when the row at that position is not currently laid out, for example
            // when it is scrolled off screen; in that case only the refresh flag and the toast
            // apply.
            ThreatRowViewHolder holder = (ThreatRowViewHolder) mRecyclerView.findViewHolderForLayoutPosition(
                    position);
            if (holder != null) {
                holder.showIgnoreButton();
            }
        }

        LogServices.error("onApproveAppError could not display the alert to the user");

        Toast.makeText(getContext(), StringRes.ignore_app_error,
                Toast.LENGTH_LONG).show();

    }

    public void onThreatsChanged() {

        // Only marks the list stale; this method does not reload it.
        mNeedsRefresh = true;

        mNotificationHelper.show();

        if (mIsResumed) {
            hideAlert();
        }

    }

    private void hideAlert() {
    }

}
