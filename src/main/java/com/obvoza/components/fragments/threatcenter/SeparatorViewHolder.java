/*
 * Plain holder for separator rows; it adds nothing to ThreatViewHolder.
 */
package com.obvoza.components.fragments.threatcenter;

import android.view.View;

public class SeparatorViewHolder extends ThreatViewHolder {

    public SeparatorViewHolder(View itemView) {
        super(itemView);
    }
}
