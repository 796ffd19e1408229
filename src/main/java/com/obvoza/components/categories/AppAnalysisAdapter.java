/*
 * Feeds a RecyclerView with a list of AppRowItem entries that mixes separator rows and app rows.
 * getItemViewType maps each item to 0 or 1, and onCreateViewHolder inflates one shared row layout
 * for both kinds. onBindViewHolder then routes each row to header or app binding by that code,
 * loading the app's icon through the PackageManager and the DeviceNetworkHelper. updateItems swaps
 * in a new list and redraws every row.
 */
package com.obvoza.components.categories;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoza.resources.Layouts;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.categories.model.AppRowItem;
import com.obvoza.components.categories.model.AppRowType;
import com.obvoza.components.categories.view.AppViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class AppAnalysisAdapter extends RecyclerView.Adapter<AppViewHolder> {

    private final Context context;
    private PackageManager packageManager;
    private DeviceNetworkHelper iconProvider;
    /**
     * Row source shared by getItemCount, getItemViewType and bindHolder. It must not be null,
     * because getItemCount reads its size directly.
     */
    private List<AppRowItem> items;

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    public AppAnalysisAdapter(Context context, PackageManager packageManager,
                              DeviceNetworkHelper appService,List<AppRowItem> items) {
        this.context = context;
        this.packageManager = packageManager;
        this.iconProvider = appService;
        this.items = items;

    }

    /**
     * Both view types use the same layout. They differ only in which bind method bindHolder calls
     * later.
     */
    public AppViewHolder newHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(Layouts.app_analysis_row_layout, parent, false);
        return new AppViewHolder(v);
    }

    public void bindHolder(AppViewHolder holder, final int position) {

        try {
            // An empty list or a null holder leaves the row unbound. Any exception during binding
            // is logged at verbose level and swallowed, so one bad row does not stop the list.
            if (CollectionUtils.isNotEmpty(items) && holder != null) {
                final AppRowItem appAnalysisRowItem = items.get(position);

                // 0: separator row, 1: app row
                switch (holder.getItemViewType()) {

                    case 0:
                        holder.bindHeader(appAnalysisRowItem);
                        break;

                    case 1:
                        // get the app icon
                        bindIcon(appAnalysisRowItem, holder);
                        holder.bindApp(this.context,appAnalysisRowItem);
                        break;

                }
            }

        } catch (Exception e) {
            LogServices.verbose("got error in onBindViewHolder: " + e);
        }

    }

    /**
     * Looks up the ApplicationInfo for the row's package name with no flags, then asks the icon
     * provider to load its icon. An empty name is skipped. A package that is not installed is
     * logged as a warning, and setAppIcon is not called.
     */
    private void bindIcon(AppRowItem appAnalysisRowItem, AppViewHolder holder) {
        String mPackageName  = appAnalysisRowItem.getPackageName();
        if (StringUtils.isNotEmpty(mPackageName)) {
            ApplicationInfo targetAppInfo;
            try {
                targetAppInfo = this.packageManager.getApplicationInfo(mPackageName, 0);
            } catch (PackageManager.NameNotFoundException exception) {
                LogServices.warning("Package not found: " + mPackageName);
                return;
            }
            holder.setAppIcon(iconProvider.loadAppIcon(this.context,targetAppInfo));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference rather than copying into it. It then asks for a full rebind,
     * since positions and view types may all differ.
     */
    public void updateItems(ArrayList<AppRowItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType().equals(
                AppRowType.APP) ? 1 : 0;
    }
}
