/*
 * Callback through which a threat list row reports a user action.
 */
package com.obvoza.components.fragments.threatcenter;

import android.view.View;

public interface OnThreatActionListener {

    public void onThreatAction(View view, int position, ThreatRowAction action);

}
