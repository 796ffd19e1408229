/*
 * Lists the threats the user has ignored, taken from the detector's approved list, and reports
 * their count to a listener.
 */
package com.obvoza.components.fragments.threatcenter;

import com.obvoza.common.logging.LogServices;
import com.dalsato.mobile_shared.model.BasicThreatModel;

import java.util.List;

public class IgnoredThreatsFragment
        extends BaseThreatListFragment {

    @Override
    protected void initUi(boolean playAnim) {

        LogServices.verbose("Ignored tab selected");

        try {

            List<BasicThreatModel> threats = mMalwareDetection.
                    getApprovedMalware(true);

            if (mAdapter != null) {
                onThreatsLoaded(threats);
                // Passes true for the animation flag here; while there is no adapter yet, nothing
                // is loaded and the count is not reported.
                mAdapter.setThreats(threats, true);
                if (mThreatCountListener != null)
                    mThreatCountListener.onThreatCountChanged(mAdapter.getItemCount());
            }

        } catch (Exception e) {
            LogServices.error("Failed to init UI", e);
        }

        LogServices.verbose("finished initUI");
    }
}
