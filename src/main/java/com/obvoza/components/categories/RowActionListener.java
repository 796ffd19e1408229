/*
 * Callbacks for the owner of a DeviceSettingsAdapter. onExpandToggled receives the row position,
 * its holder and the expanded state read at click time.
 */
package com.obvoza.components.categories;

import com.obvoza.components.categories.model.DeviceRowItem;
import com.obvoza.components.categories.view.CategoryViewHolder;

public interface RowActionListener {
    void onItemClicked(int id, CategoryViewHolder holder, DeviceRowItem rowItem);

    void onExpandToggled(int id, CategoryViewHolder holder, boolean expanded);
}
