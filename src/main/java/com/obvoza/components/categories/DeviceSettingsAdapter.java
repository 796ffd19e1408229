/*
 * Backs a RecyclerView of device-setting rows mixed with separator rows, each described by a
 * DeviceRowItem. Settings rows get a whole-cell click handler that reports the row's expanded
 * state to the RowActionListener. They are bound with their first expandable item, the shared
 * loading flag and the listener. Expansion is stored on the items themselves: setExpanded updates
 * one item and can schedule a single-row refresh 50 ms later through PositionRunnable.
 */
package com.obvoza.components.categories;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoza.resources.Dimens;
import com.obvoza.resources.Layouts;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.categories.model.DeviceRowItem;
import com.obvoza.components.categories.model.DeviceRowType;
import com.obvoza.components.categories.view.CategoryViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class DeviceSettingsAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    /**
     * Package-visible so that ItemClickListener can read an item's expanded state at click time.
     */
    List<DeviceRowItem> items;
    /**
     * Also read directly by ItemClickListener, which forwards clicks to it.
     */
    RowActionListener listener;
    /**
     * Passed to every settings row on bind. Only updateItems changes it, and it does so before
     * triggering the rebind.
     */
    private boolean isLoading;
    /**
     * Pixel height read from the row_height dimension in the constructor and handed to each new
     * holder, so the initial -1 is replaced before any holder exists.
     */
    private int rowHeight = -1;
    private final DeviceNetworkHelper iconProvider;

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    public DeviceSettingsAdapter(List<DeviceRowItem> items,
                                 RowActionListener listener, final Context context,
                                 final DeviceNetworkHelper iconProvider) {
        super();
        this.items = items;
        this.listener = listener;
        this.rowHeight = (int) context.getResources().getDimension(Dimens.row_height);
        this.iconProvider = iconProvider;
    }

    private void showLoading() {
        LogServices.verbose("startLoadingIndicators");
        isLoading = true;
    }

    public void hideLoading() {
        LogServices.verbose("stopLoadingIndicators");
        isLoading = false;
    }

    public CategoryViewHolder newHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(Layouts.device_settings_row_layout, parent, false);
        return new CategoryViewHolder(v, rowHeight, this.iconProvider);
    }

    public void bindHolder(CategoryViewHolder holder, final int position) {

        try {
            if (CollectionUtils.isNotEmpty(items) && holder != null) {
                final DeviceRowItem deviceRowItem = items.get(position);

                // 0: separator row, 1: settings row
                switch (holder.getItemViewType()) {

                    case 0:
                        // bind separator
                        holder.bindSeparator(deviceRowItem);
                        break;

                    case 1:

                        // set on click listener on complete cell
                        holder.itemView.setOnClickListener(new ItemClickListener(this,position,holder));
                        // getFirstItem throws if the item has no expandable items. The catch below
                        // turns that into a logged, partly bound row.
                        holder.bind(deviceRowItem, items.get(position).getFirstItem(),isLoading, position,listener);
                        break;

                }
            }

        } catch (Exception e) {
            LogServices.verbose("got error in onBindViewHolder: " + e);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ignores an empty or null list and any position at or past the end. With needToNotify set,
     * the refresh is posted on a Handler tied to the calling thread's Looper. On a thread without
     * a Looper the Handler cannot be created, and the swallowed exception means no refresh
     * happens.
     */
    public void setExpanded(int position, boolean isExpand, boolean needToNotify) {
        try {
            if (items != null && items.size() > 0) {
                if (items.size() > position) {
                    items.get(position).setExpanded(isExpand);
                    if (needToNotify) {
                        new Handler().postDelayed(new PositionRunnable(this,position), 50);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The loading flag is set before notifyDataSetChanged so that every rebound row sees the new
     * value.
     */
    public void updateItems(ArrayList<DeviceRowItem> items, final boolean isLoading) {
        this.items = items;
         if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType().equals(
                DeviceRowType.SETTINGS) ? 1 : 0;
    }
}
