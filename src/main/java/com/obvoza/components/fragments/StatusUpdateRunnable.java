/*
 * Applies a status indicator to the fragment. AnalyzeApps marks results ready and the first scan
 * as completed, Error ends a running scan, and every other indicator is ignored.
 */
package com.obvoza.components.fragments;

import com.obvoza.status_update.IndicatorType;

class StatusUpdateRunnable implements Runnable {

    final MainScreenFragment fragment;
    final IndicatorType status;

    StatusUpdateRunnable(final MainScreenFragment fragment, final IndicatorType status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void run() {
        switch (status) {
            case AnalyzeApps:
                // Only an AnalyzeApps that arrives while results are not yet ready has any effect;
                // repeats are ignored.
                if (!fragment.isScanResultsReady()) {
                    fragment.setScanResultsReady(true);
                    fragment.mPersistenceManager.setFirstScanCompleted(true);

                    // If a scan is still in progress, it is not ended here.
                    if (!fragment.scanInProgress) {
                        fragment.onScanEnd(false);
                    }
                }
                break;
            case Error:
                if (fragment.scanInProgress) {
                    fragment.onScanEnd(false);
                }
                break;
            default:
                break;
        }
    }
}
