/*
 * Binds an expandable device-category row: a title, a status that is coloured and made clickable
 * by risk level, and a DescriptionPanel that slides in as the row grows. setExpanded and
 * setCollapsed resize the main layout, move the bottom divider and tell the panel to slide, using
 * matching durations. The first time a row is bound as expanded, the status is replaced by a
 * loading indicator. A delayed ShowLoadingRunnable later swaps the status back and flags
 * loadingShown so the indicator does not return. bindSeparator reuses the same row as a header.
 */
package com.obvoza.components.categories.view;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.animation.Animations;
import com.obvoza.common.animation.ResizeAnimation;
import com.obvoza.components.categories.RowActionListener;
import com.obvoza.components.categories.model.DeviceRowItem;
import com.obvoza.components.categories.model.ExpandableItem;
import com.obvoza.policy.enums.RiskLevel;
import com.obvoza.resources.ColorRes;
import com.obvoza.resources.Ids;
import com.wang.avi.AVLoadingIndicatorView;

public class CategoryViewHolder extends RecyclerView.ViewHolder {


    final TextView statusView;
    final AVLoadingIndicatorView loadingIndicator;
    private final DeviceNetworkHelper dpConverter;
    private final TextView separatorTitleView;
    private final View separatorLayout;
    /**
     * Set once the indicator has been hidden, either directly in bind or by ShowLoadingRunnable.
     * While it is false, an expanded bind shows the indicator again.
     */
    boolean loadingShown = false;
    private TextView titleView;
    private DescriptionPanel descriptionPanel;
    private int collapsedHeight;
    private View bottomDivider;
    private View mainLayout;
    /**
     * Null unless the bottom divider was visible when the holder was built. Every divider move
     * checks it, so a hidden divider is never translated.
     */
    private Integer translationOffset = null;
    /**
     * Subtracted from the expanded height. It is 10dp when the divider is visible and 0 otherwise.
     */
    private int paddingOffset = 0;

    public CategoryViewHolder(View v, int collapsedHeight, DeviceNetworkHelper dp) {
        super(v);
        this.dpConverter = dp;
        titleView = (TextView) v.findViewById(Ids.settings_title);
        statusView = (TextView) v.findViewById(Ids.status);
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(Ids.status_loading_indicator);

        View secondView = v.findViewById(Ids.secondView);
        descriptionPanel = new DescriptionPanel(secondView, dpConverter);

        mainLayout = v.findViewById(Ids.mainLayout);
        this.collapsedHeight = collapsedHeight;

        bottomDivider = v.findViewById(Ids.rowBottomDivider);
        // In the collapsed state the divider sits 25dp above its place, and the expanded height
        // shrinks by 10dp. At density 2 these are -50px and 20px.
        if (bottomDivider.getVisibility() == View.VISIBLE) {
            translationOffset = -this.dpConverter.dpToPixels(v.getContext(), 25);
            bottomDivider.setTranslationY(translationOffset);
            paddingOffset = this.dpConverter.dpToPixels(v.getContext(), 10);
        }

        separatorLayout = v.findViewById(Ids.separator_text_layout);
        separatorTitleView = (TextView) separatorLayout.findViewById(Ids.title);

    }


    public void bind(final DeviceRowItem category, final ExpandableItem expandableItem, boolean isExpanded, int itemPosition, final RowActionListener listener) {
        titleView.setText(category.getTitle());
        statusView.setText(category.getStatus());
        RiskLevel riskLevel = category.getRiskLevel();

        final int colorRiskId;
        // Switching on a null risk level throws, so every item must carry one. High and medium
        // risk make the status clickable. Any other level clears the listener so that a recycled
        // row does not keep an old one.
        switch (riskLevel) {
            case HI:
                colorRiskId = ColorRes.threat;
                statusView.setOnClickListener(new HighRiskClickListener(this, listener, itemPosition, category));
                break;
            case MD:

                colorRiskId = ColorRes.risk;
                statusView.setOnClickListener( new MediumRiskClickListener(this, listener, itemPosition, category));
                break;
            default:
                colorRiskId = ColorRes.safe;
                statusView.setOnClickListener(null);
                break;
        }

        int color = ContextCompat.getColor(itemView.getContext(), colorRiskId);
        statusView.setTextColor(color);

        descriptionPanel.bindDescription(expandableItem);

        //show loading only once, for an expanded item
        if (isExpanded && !loadingShown) {
            statusView.setVisibility(View.GONE);
            loadingIndicator.smoothToShow();
            hideLoadingLater(itemPosition);
        } else {
            loadingIndicator.hide();
            statusView.setVisibility(View.VISIBLE);
            loadingShown = true;
        }

        separatorLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

    }



    public void hideLoadingLater(int itemPosition) {
        loadingIndicator.postDelayed(new ShowLoadingRunnable(this), 1500 + 100 * itemPosition);
    }


    public void setExpanded(boolean animate, Runnable runnable) {


        // The expanded height is the measured description plus the collapsed height minus the
        // padding offset, for example 120 + 200 - 20 = 300px. It is measured before any animation
        // runs, so the description must already be bound.
        int contentHeight = descriptionPanel.measureContentHeight() + collapsedHeight - paddingOffset;
        if (animate) {
            // The animation grows from collapsedHeight rather than the current height and passes
            // the runnable to ResizeAnimation. It lasts 450ms, twice the collapse time.
            ResizeAnimation resizeAnimation = new ResizeAnimation(mainLayout, mainLayout.getWidth(), collapsedHeight, mainLayout.getWidth(), contentHeight, runnable);
            resizeAnimation.setDuration(450);
            mainLayout.startAnimation(resizeAnimation);
            if (translationOffset != null) {
                Animations.translateViewY(bottomDivider, translationOffset, 0, 450);
            }

        } else {
            // Without animation, the height is written directly into the layout params and the
            // divider jumps to its resting place.
            ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
            layoutParams.height = contentHeight;
            mainLayout.setLayoutParams(layoutParams);

            if (translationOffset != null) {
                bottomDivider.setTranslationY(0);

            }
        }
        descriptionPanel.setExpanded(animate);

    }

    public void setCollapsed(boolean animate) {

        if (animate) {
            // Collapsing starts from the main layout's current height and shrinks to
            // collapsedHeight over 225ms.
            ResizeAnimation resizeAnimation = new ResizeAnimation(mainLayout, mainLayout.getWidth(), mainLayout.getHeight(), mainLayout.getWidth(), collapsedHeight, null);
            resizeAnimation.setDuration(225);
            mainLayout.startAnimation(resizeAnimation);

            if (translationOffset != null) {
                Animations.translateViewY(bottomDivider, 0, translationOffset, 225);
            }

        } else {
            ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
            layoutParams.height = collapsedHeight;
            mainLayout.setLayoutParams(layoutParams);

            if (translationOffset != null) {
                // Recomputes the same -25dp value that translationOffset holds.
                bottomDivider.setTranslationY(-dpConverter.dpToPixels(mainLayout.getContext(), 25));
            }

        }
        descriptionPanel.setCollapsed(animate);
    }


    /**
     * Only the separator and main layout are toggled, so the divider and description panel keep
     * whatever state they had.
     */
    public void bindSeparator(DeviceRowItem category) {
        separatorTitleView.setText(category.getSeparatorText());
        separatorLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

}
