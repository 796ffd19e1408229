/*
 * Reacts to state changes of the circular progress view. Entering ANIMATING locks the fragment,
 * shows the dashed background and shows the scanning title. A later IDLE while locked finishes the
 * scan under the fragment's stateLock: onScanEnd(false) runs, then a failure state is shown if no
 * results are ready.
 */
package com.obvoza.components.fragments;

import android.view.View;

import at.grabner.circleprogress.d;
import at.grabner.circleprogress.e;

import com.obvoza.common.logging.LogServices;
import com.obvoza.resources.R;

class ProgressStateListener implements e {

    final MainScreenFragment fragment;

    ProgressStateListener(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(d state) {
        LogServices.verbose("State - " + state);
        if (state.equals(d.ANIMATING)) {
            fragment.locked = true;
            fragment.circleBackgroundWithDash.setVisibility(View.VISIBLE);
            fragment.topTitleView.setText(fragment.activity.getResources().getString
                    (R.string.scanning_title));
        } else if (state.equals(d.IDLE) && fragment.locked) {
            // While an animation is pending, the lock stays set, so a later IDLE can still finish
            // the scan.
            if (!fragment.animationPending) {
                fragment.locked = false;
                synchronized (fragment.stateLock) {
                    if (fragment.animateProgressBar(false)) {
                        LogServices.verbose("progress bar animation is over");

                        fragment.onScanEnd(false);
                        if (!fragment.isScanResultsReady()) {
                            final ScreenState screenState;
                            // The failure screen depends on whether a first scan has ever
                            // completed.
                            if (fragment.mPersistenceManager.isFirstScanCompleted()) {
                                screenState = ScreenState.SCAN_RUNNING;
                            } else {
                                screenState = ScreenState.FIRST_SCAN_RUNNING;
                            }
                            fragment.showFailureState(screenState);
                        }
                    }
                }
            }
        }
    }
}
