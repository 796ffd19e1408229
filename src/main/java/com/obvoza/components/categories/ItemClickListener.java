/*
 * Click handler for a settings cell. It passes the position captured at bind time, the holder, and
 * that item's current expanded state to the adapter's RowActionListener.
 */
package com.obvoza.components.categories;

import android.view.View;

import com.obvoza.components.categories.view.CategoryViewHolder;

class ItemClickListener implements View.OnClickListener {
    final DeviceSettingsAdapter adapter;
    final int position;
    final CategoryViewHolder holder;

    ItemClickListener(DeviceSettingsAdapter adapter1, int position1, CategoryViewHolder holder1) {
        adapter = adapter1;
        position = position1;
        holder = holder1;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onExpandToggled(position, holder, adapter.items.get(position).isExpanded());
    }
}
