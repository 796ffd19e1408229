package com.obvoza.components.fragments.threatcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvoza.resources.Ids;

/**
 * Holder of a threat row. The adapter fills the views and sets threatAction for the action
 * button; both buttons report to the listener with the holder's adapter position. Pressing
 * ignore swaps the button for a spinner until the approval ends (see showIgnoreButton).
 */
public class ThreatRowViewHolder extends ThreatViewHolder implements View.OnClickListener {

    public final TextView threatTypeTitle;
    public final ImageView appIcon;
    public final TextView appName;
    public final TextView packageName;
    public final TextView description;
    public final Button actionButton;
    public final Button ignoreButton;
    public final ProgressBar ignoreProgressBar;
    public final View lineView;

    public ThreatRowAction threatAction = ThreatRowAction.DETAILS;

    private final OnThreatActionListener listener;

    public ThreatRowViewHolder(View itemView, OnThreatActionListener listener) {
        super(itemView);
        this.listener = listener;
        threatTypeTitle = (TextView) itemView.findViewById(Ids.threat_type_title);
        appIcon = (ImageView) itemView.findViewById(Ids.app_icon);
        appName = (TextView) itemView.findViewById(Ids.app_name);
        packageName = (TextView) itemView.findViewById(Ids.package_name);
        description = (TextView) itemView.findViewById(Ids.description);
        actionButton = (Button) itemView.findViewById(Ids.action_button);
        ignoreButton = (Button) itemView.findViewById(Ids.ignore_button);
        ignoreProgressBar = (ProgressBar) itemView.findViewById(Ids.ignore_button_progress_bar);
        lineView = itemView.findViewById(Ids.line_view);

        actionButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (listener == null || position == RecyclerView.NO_POSITION) {
            return;
        }

        if (v == ignoreButton) {
            ignoreButton.setVisibility(View.GONE);
            ignoreProgressBar.setVisibility(View.VISIBLE);
            listener.onThreatAction(v, position, ThreatRowAction.IGNORE);
        } else {
            listener.onThreatAction(v, position, threatAction);
        }
    }

    /**
     * Brings the ignore button back after a failed approval.
     */
    public void showIgnoreButton() {
        ignoreProgressBar.setVisibility(View.GONE);
        ignoreButton.setVisibility(View.VISIBLE);
        ignoreButton.setEnabled(true);
    }
}
