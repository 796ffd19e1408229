/*
 * Handles expand and collapse taps on category rows. It keeps at most one row expanded by
 * recording its position in fragment.index, where -1 means none. Opening a row first collapses the
 * one recorded there, and a plain item tap closes the fragment's panel.
 */
package com.obvoza.components.categories.fragments;

import android.os.Handler;

import com.obvoza.common.logging.LogServices;
import com.obvoza.components.categories.RowActionListener;
import com.obvoza.components.categories.model.DeviceRowItem;
import com.obvoza.components.categories.view.CategoryViewHolder;

// handle row action clicks
class RowClickHandler implements RowActionListener {

    final BaseCategoryListFragment fragment;

    RowClickHandler(BaseCategoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExpandToggled(int position, CategoryViewHolder holder, boolean expand) {
        LogServices.info("Position: " + position + ", does row expand: " + !expand);
        // A true flag collapses the tapped row, and the index is cleared only if that row is the
        // one recorded; the log prints the negated flag.
        if (expand) {
            if (position == fragment.index) {
                fragment.index = -1;
            }

            holder.setCollapsed(true);

            // update data for collapsed row
            fragment.adapter.setExpanded(position, false, false);

        } else {
            boolean hasDelayAnimation = false;
            // If the previously open row is on screen, it animates closed first and the new row's
            // expand waits 300 ms through RowExpandDelay. An off-screen holder is null, so only
            // its adapter state is reset and the new row expands at once.
            if (fragment.index != -1) {
                CategoryViewHolder collapsedViewHolder = (CategoryViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(fragment.index);
                if (collapsedViewHolder != null) {
                    collapsedViewHolder.setCollapsed(true);
                    hasDelayAnimation = true;
                }
                fragment.adapter.setExpanded(fragment.index, false, false);
            }
            fragment.index = position;
            
            if (hasDelayAnimation) {
                new Handler().postDelayed(new RowExpandDelay(this, holder), 300);
            } else {
                holder.setExpanded(true, fragment.pendingRunnable);
            }

            // update data for expanded row
            fragment.adapter.setExpanded(position, true, false);
        }
    }

    @Override
    public void onItemClicked(int position, CategoryViewHolder holder, DeviceRowItem item) {
        fragment.closePanel();
    }
}
