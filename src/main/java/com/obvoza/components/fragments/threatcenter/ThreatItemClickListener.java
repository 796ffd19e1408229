/*
 * Routes a row action to the fragment: it looks up the threat at the reported position in the
 * fragment's adapter, then passes the action, threat and position to the fragment's handleAction.
 */
package com.obvoza.components.fragments.threatcenter;

import android.view.View;

import com.obvoza.common.logging.LogServices;
import com.dalsato.mobile_shared.model.BasicThreatModel;

class ThreatItemClickListener implements OnThreatActionListener {

    final BaseThreatListFragment fragment;

    ThreatItemClickListener(BaseThreatListFragment malwareListFragment) {
        this.fragment = malwareListFragment;
    }

    @Override
    public void onThreatAction(View view, int position, ThreatRowAction action) {
        LogServices.verbose("position: " + position);
        final BasicThreatModel threat = fragment.mAdapter.getItem(position);
        // A null item ends the call after a warning, so handleAction never receives a null threat.
        if (threat == null) {
            LogServices.warning("no malware at position: " + position);
            return;
        }
        LogServices.verbose("malware: " + threat.toString());
        fragment.handleAction(action, threat, position);
    }
}
