/*
 * Base for category fragments shown in the activity's sliding-up panel. onAttach accepts only a
 * MainActivity and keeps its main screen fragment as the Refreshable host. setUpPanel tints the
 * close button, gives it a CategoryBaseClickListener, and makes dragView the panel's drag handle.
 * closePanel asks the host to refresh when one exists.
 */
package com.obvoza.components.categories.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvoza.components.activities.MainActivity;
import com.obvoza.components.callbacks.Refreshable;
import com.obvoza.components.fragments.MainActivityFragment;
import com.obvoza.resources.ColorRes;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import roboguice.inject.InjectView;

public abstract class CategoryBaseFragment extends MainActivityFragment {

    @InjectView(tag = "drag_view")
    View dragView;

    @InjectView(tag = "close_fragment_btn")
    ImageButton closeButton;

    @InjectView(tag = "header_title")
    TextView headerTitle;

    protected Refreshable host = null;

    /**
     * Uses the injected views, so it must be called after the view exists; MyAppsFragment calls it
     * from initViews inside onViewCreated.
     */
    public void setUpPanel() {
        //set close icon color
        closeButton.setColorFilter(ContextCompat.getColor(mainActivity, ColorRes.white));
        closeButton.setOnClickListener(new CategoryBaseClickListener(this));
        //obtain the sliding up panel layout in order to slide down using the close button
        SlidingUpPanelLayout slidingUpPanel = mainActivity.getSlidingPanel();
        // Without a sliding panel the drag view is not registered, but the close button is still
        // wired.
        if (slidingUpPanel != null) {
            slidingUpPanel.setDragView(dragView);
        }
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        //check whether parent activity implements the callback interface
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException(context.toString() + " Must be of MainActivity class");
        }
        // May be null, which closePanel tolerates by doing nothing.
        host = ((MainActivity) context).getMainScreenFragment();
    }

    public void closePanel() {
        if (host != null) {
            host.refresh();
        }
    }
}
