/*
 * Base holder for threat list rows; it keeps the row's view with id root so that animations on it
 * can be cleared.
 */
package com.obvoza.components.fragments.threatcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvoza.app.R;

public abstract class ThreatViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;

    public ThreatViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView.findViewById(R.id.root);
    }

    public void clearRootAnimation() {
        rootView.clearAnimation();
    }
}
