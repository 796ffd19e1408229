/*
 * Handles clicks on medium-risk status text. It captures the holder, listener, position and
 * category when the row is bound, and on click passes them unchanged to the row action listener,
 * so the position reported is the one from bind time.
 */
package com.obvoza.components.categories.view;

import android.view.View;

import com.obvoza.components.categories.RowActionListener;
import com.obvoza.components.categories.model.DeviceRowItem;

class MediumRiskClickListener implements View.OnClickListener {
    final CategoryViewHolder holder;
    final RowActionListener listener;
    final int itemPosition;
    final DeviceRowItem category;

    MediumRiskClickListener(CategoryViewHolder categoryViewHolder, RowActionListener listener, int itemPosition, DeviceRowItem category) {
        this.holder = categoryViewHolder;
        this.listener = listener;
        this.itemPosition = itemPosition;
        this.category = category;

    }

    @Override
    public void onClick(View v) {
        listener.onItemClicked(itemPosition, holder, category);
    }
}
