/*
 * Manages the description area of an expandable row. It sets the description text, estimates the
 * height the area needs by walking its children, and slides its views vertically. Views in
 * animatedViews start 25dp above their place, move to zero on expand and return on collapse. These
 * moves use the same 450ms and 225ms durations that CategoryViewHolder uses for its resize.
 */
package com.obvoza.components.categories.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.animation.Animations;
import com.obvoza.components.categories.model.ExpandableItem;
import com.obvoza.resources.Ids;

import java.util.ArrayList;

public class DescriptionPanel {
    private final DeviceNetworkHelper dpConverter;
    private ArrayList<View> animatedViews;
    private int hiddenOffset;
    private View container;
    TextView descriptionView;


    public DescriptionPanel(View container, DeviceNetworkHelper dpConverter) {
        this.container = container;
        descriptionView = (TextView) container.findViewById(Ids.description);
        this.dpConverter = dpConverter;
        // Called after descriptionView is assigned, because DescriptionViewList reads that field
        // while filling the list.
        initTranslations();
    }


    private void initTranslations() {
        animatedViews = new DescriptionViewList(this);
        hiddenOffset = -dpConverter.dpToPixels(container.getContext(), 25);
        for (View view : animatedViews) {
            view.setTranslationY(hiddenOffset);
        }
    }

    int measureContentHeight() {
        // Adds a fixed 25dp to the estimated height of the container's children.
        return measureChildren((ViewGroup) container) + dpConverter.dpToPixels(container.getContext(), 25);
    }

    // Estimates the height of the visible children, margins included
    private int measureChildren(ViewGroup group) {
        int contentHeight = 0;
        TextView text;
        // A group that is not visible adds nothing itself, but its parent still adds that group's
        // margins.
        if (group.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    // Child layout params must be MarginLayoutParams, or this cast throws.
                    ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) child.getLayoutParams());
                    contentHeight += measureChildren((ViewGroup) child) + params.bottomMargin + params.topMargin;
                } else {
                    if (child.getVisibility() == View.VISIBLE) {

                        if (child instanceof ImageView) {
                            // Images count as a fixed 50dp, and their margins are ignored.
                            contentHeight += dpConverter.dpToPixels(child.getContext(), 50);
                        } else {
                            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) child.getLayoutParams());
                            if (child instanceof TextView) {
                                text = (TextView) child;
                                // Uses the current line count, which is 0 before the TextView has
                                // a layout. For example, 3 lines of 40px with 8px margins give
                                // 136px.
                                int lineHeight = text.getLineHeight();
                                contentHeight += params.bottomMargin + lineHeight * text.getLineCount() + params.topMargin;
                            } else {
                                // Other views are measured at the group's inner width less their
                                // own margins, with unbounded height. A negative width is clamped
                                // to 0.
                                int availableWidth = group.getWidth() - group.getPaddingLeft() - group.getPaddingRight()
                                        - params.leftMargin - params.rightMargin;
                                child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(availableWidth, 0), View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                contentHeight += params.topMargin + child.getMeasuredHeight() + params.bottomMargin;
                            }
                        }
                    }
                }
            }
        }
        return contentHeight;
    }

    void bindDescription(ExpandableItem descriptionItem) {
        // Made visible on every bind, so a reused view always shows the new text.
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(descriptionItem.getText());
    }

    void setExpanded(boolean animate) {

        if (animatedViews != null) {
            if (animate) {
                Animations.translateViewsY(animatedViews, hiddenOffset, 0, 450);
            } else {
                for (View view : animatedViews) {
                    view.setTranslationY(0);
                }
            }
        }
    }


    public void setCollapsed(boolean animate) {
        if (animatedViews != null) {
            if (animate) {
                Animations.translateViewsY(animatedViews, 0, hiddenOffset, 225);
            } else {
                for (View view : animatedViews) {
                    view.setTranslationY(hiddenOffset);
                }
            }
        }
    }
}
